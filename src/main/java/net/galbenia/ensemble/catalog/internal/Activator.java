package net.galbenia.ensemble.catalog.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The bundle's start. Keeps the bundle context for NLSUtil's BundleLocalization tracker.
 */
public class Activator implements BundleActivator {

    public static BundleContext context;

    public void start(BundleContext context) throws Exception {
        Activator.context = context;
    }

    public void stop(BundleContext context) throws Exception {
        Activator.context = null;
    }
}
