/*
 * Resolves strings taken from configuration elements that start with "%" by looking up the rest as
 * a key in the contributing bundle's localization. That localization comes from the
 * BundleLocalization OSGi service. Null stays null, and values without the leading "%" pass
 * through untouched. The locale-taking variants try the given locale, then the default locale,
 * then English. The plain variants try only the default locale. If no lookup succeeds, a warning
 * is logged and the original "%key" text is returned.
 */
package net.galbenia.ensemble.catalog.internal.registry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.galbenia.ensemble.catalog.internal.Activator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.osgi.framework.Bundle;
import org.osgi.util.tracker.ServiceTracker;

public class NLSUtil {

	/**
	 * Created and opened on the first bundle lookup, then shared by all later lookups.
	 */
	private static ServiceTracker serviceTracker;	

	private static final Log LOG = LogFactory.getLog(NLSUtil.class);

	public NLSUtil(){
	}

	public static String getAttribute(IConfigurationElement elem, String attribute){
		return translate(elem, elem.getAttribute(attribute));
	}
	public static String getValue(IConfigurationElement elem){
		return translate(elem,elem.getValue());
	}

	public static String getAttribute(IConfigurationElement elem, Locale locale, String attribute){
		return translate(elem, locale, elem.getAttribute(attribute));
	}
	public static String getValue(IConfigurationElement elem, Locale locale){
		return translate(elem,locale,elem.getValue());
	}

	public static ResourceBundle getResourceBundle(Bundle bundle, Locale locale){
		// The locale is passed as its string form, for example Locale.FRANCE becomes "fr_FR".
		return getResourceBundle(bundle,locale.toString());
	}	
	
	private static String translate(IConfigurationElement elem, String str){
		if(str==null){
			return null;
		}
		if(!str.startsWith("%")){ 
			return str;
		}
		// "%title" yields the key "title".
		String key = str.substring(1);
		// The bundle is found by the contributor's name.
		Bundle bundle = Platform.getBundle(elem.getContributor().getName());
	    // An enumeration holding only the default locale, so the loop below runs exactly once.
	    Enumeration<Locale> locales = Collections.enumeration(Collections.singleton(Locale.getDefault()));
		ResourceBundle resourceBundle;
		while (locales.hasMoreElements()){
			Locale locale = locales.nextElement();
			resourceBundle = getResourceBundle(bundle,  locale.toString());			
			if(resourceBundle!=null){
				try{
					// A missing key raises MissingResourceException, which is swallowed so the
					// code falls through to the warning.
					return resourceBundle.getString(key);
				} catch(MissingResourceException e){
				}
			}
		}
		
		LOG.warn("No translation available for :" + str);
		return str;
	}
	

	private static String translate(IConfigurationElement elem, Locale locale, String str){
		if(str==null){
			return null;
		}
		if(!str.startsWith("%")){ 
			return str;
		}
		String key = str.substring(1);
		Bundle bundle = Platform.getBundle(elem.getContributor().getName());
		ResourceBundle resourceBundle = null;
		// A null locale skips straight to the default-locale attempt.
		if(locale!=null){
			resourceBundle = getResourceBundle(bundle,  locale.toString());			
			if(resourceBundle!=null){
				try{
					return resourceBundle.getString(key);
				} catch(MissingResourceException e){
				}
			}
		}
		resourceBundle = getResourceBundle(bundle,  Locale.getDefault().toString());			
		if(resourceBundle!=null){
			try{
				return resourceBundle.getString(key);
			} catch(MissingResourceException e){
			}
		}
		// Last attempt before giving up.
		resourceBundle = getResourceBundle(bundle,  Locale.ENGLISH.toString());			
		if(resourceBundle!=null){
			try{
				return resourceBundle.getString(key);
			} catch(MissingResourceException e){
			}
		}
		
		LOG.warn("No translation available for :" + str);
		return str;
	}

	/**
	 * Static and synchronized, so only one tracker is ever created; Activator.context must already
	 * be set when this first runs.
	 */
	private static synchronized ResourceBundle getResourceBundle(Bundle bundle, String locale){
		if(serviceTracker==null){
			serviceTracker = new ServiceTracker(Activator.context, BundleLocalization.class.getName(), null);
			serviceTracker.open();
		}
		BundleLocalization service = (BundleLocalization)serviceTracker.getService();
		if(service!=null){
			return service.getLocalization(bundle, locale);
		}
		// With no service registered the result is null, and callers then fall through to their
		// next locale or the warning.
		LOG.warn("No service localization");
		return null;
	}

}
