/*
 * Lazily builds one shared extension registry whose strategy leaves "%key" strings untranslated.
 */
package net.galbenia.ensemble.catalog.internal.registry;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class UntranslatedExtensionRegistry {

	private static IExtensionRegistry registry;

	public static synchronized IExtensionRegistry getInstance(){
		if (registry == null) {
			// A fresh object serves as both the strategy's lock and the registry's master token;
			// no user token is given.
			Object key = new Object();
			registry = RegistryFactory.createRegistry(new ClientLocalizingRegistryStrategy(key), key, null);		
		}
		return registry;
	}	
	
}
