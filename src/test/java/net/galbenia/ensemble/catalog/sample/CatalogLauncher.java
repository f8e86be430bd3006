/*
 * Launches an Equinox framework and installs every OSGi bundle found on the class path, then
 * starts those that are not fragments. It then loads CatalogDocument through the sample bundle's
 * class loader, so that it reads the registry seen inside the framework. main and CatalogTest use
 * the same steps: newFramework, then start, then stop at the end. The returned Function is the
 * only link between the caller's classes and the bundle's.
 */
package net.galbenia.ensemble.catalog.sample;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts an Equinox framework with the bundles of the class path (the dependencies, the catalog
 * bundle and the sample plug-in) and prints the catalog for each locale given, e.g. "de".
 */
public class CatalogLauncher {
    public static final String SAMPLE = "net.galbenia.ensemble.catalog.sample";

    public static void main(String[] args) throws Exception {
        Framework framework = newFramework();
        try {
            Function<Locale, String> catalog = start(framework);
            for (String tag : args) {
                // A tag such as "de" gives the German locale.
                System.out.println(catalog.apply(Locale.forLanguageTag(tag)));
            }
        } finally {
            // Runs even when start or apply throws, so the framework is always shut down.
            stop(framework);
        }
    }

    public static Framework newFramework() throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put(Constants.FRAMEWORK_STORAGE, new File("target/equinox").getAbsolutePath());
        // The storage under target/equinox is wiped on this framework's first init, so bundles
        // installed by a previous run are not brought back from storage.
        props.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new EquinoxFactory().newFramework(props);
        framework.start();
        return framework;
    }

    /**
     * Installs and starts every bundle of the class path but the framework itself, and returns
     * the sample plug-in's catalog document.
     */
    @SuppressWarnings("unchecked")
    public static Function<Locale, String> start(Framework framework) throws Exception {
        // Under Maven Surefire the test class path is in this property; otherwise the JVM's own
        // class path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String path : classPath.split(File.pathSeparator)) {
            File entry = new File(path);
            Manifest manifest = manifest(entry);
            String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
            // The header may carry directives, as in "org.eclipse.osgi; singleton:=true", so only
            // the text before ";" is compared. The framework's own jar is skipped because it
            // already runs as the system bundle, and entries without a manifest or symbolic name
            // are skipped as well.
            if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
                // The "reference:" scheme makes Equinox use the jar or directory in place instead
                // of copying it into storage.
                bundles.add(framework.getBundleContext().installBundle("reference:" + entry.toURI()));
            }
        }
        // Every bundle is installed before any is started, so each can resolve against the others
        // whatever their order on the class path.
        for (Bundle bundle : bundles) {
            // Fragments cannot be started; they attach to their host.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
                bundle.start();
        }
        // The cast works because Function and Locale come from the boot class loader, which both
        // sides share.
        return (Function<Locale, String>) bundle(framework, SAMPLE).loadClass(CatalogDocument.class.getName())
                .getDeclaredConstructor().newInstance();
    }

    public static Bundle bundle(Framework framework, String symbolicName) {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            // Returns the first bundle with that name; if there is none, an IllegalStateException
            // is thrown.
            if (symbolicName.equals(bundle.getSymbolicName()))
                return bundle;
        }
        throw new IllegalStateException("No bundle " + symbolicName);
    }

    public static void stop(Framework framework) throws Exception {
        framework.stop();
        // Waits at most ten seconds for the framework to finish stopping.
        framework.waitForStop(10000);
    }

    private static Manifest manifest(File entry) throws Exception {
        // A directory entry, such as a classes folder, holds its manifest at META-INF/MANIFEST.MF;
        // without one the entry is not a bundle.
        if (entry.isDirectory()) {
            File file = new File(entry, JarFile.MANIFEST_NAME);
            if (!file.isFile())
                return null;
            try (InputStream in = new FileInputStream(file)) {
                return new Manifest(in);
            }
        }
        try (JarFile jar = new JarFile(entry)) {
            // A jar without a manifest gives null here.
            return jar.getManifest();
        }
    }
}
