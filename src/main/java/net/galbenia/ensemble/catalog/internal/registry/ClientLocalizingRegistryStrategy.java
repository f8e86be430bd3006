/*
 * Supplies an extension registry strategy whose translate step hands every key back unchanged, so
 * attribute values such as "%label" stay in their raw form. All other strategy calls are forwarded
 * to an OSGi strategy built once in the constructor around the caller's lock object. The
 * single-argument onStart forwards as a start that was not loaded from cache. The two-argument
 * onStart reaches the inner strategy through reflection.
 */
package net.galbenia.ensemble.catalog.internal.registry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;

public class ClientLocalizingRegistryStrategy extends RegistryStrategy{
	
	private final RegistryStrategy fInternalStrategy;

	public ClientLocalizingRegistryStrategy(Object lockObject){
		// Gives the base class no storage locations or read-only flags; the cache and timestamp
		// answers come from the inner strategy instead.
		super(null,null);
		// The lock object becomes the inner strategy's token; UntranslatedExtensionRegistry passes
		// the same object as the registry's master token.
		fInternalStrategy = RegistryFactory.createOSGiStrategy(null, null, lockObject);
	}
	
	
	/**
	 * No lookup in the resource bundle happens, so "%title" is stored and returned as "%title".
	 */
	public String translate(String key, ResourceBundle resources) {
		return key;
	}

	public boolean cacheLazyLoading() {
		return fInternalStrategy.cacheLazyLoading();
	}

	public boolean cacheUse() {
		return fInternalStrategy.cacheUse();
	}

	public Object createExecutableExtension(RegistryContributor contributor, String className, String overridenContributorName) throws CoreException {
		return fInternalStrategy.createExecutableExtension(contributor,className,overridenContributorName);
	}

	public boolean debug() {
		return fInternalStrategy.debug();
	}

	public boolean debugRegistryEvents() {
		return fInternalStrategy.debugRegistryEvents();
	}

	public long getContainerTimestamp() {
		return fInternalStrategy.getContainerTimestamp();
	}

	public long getContributionsTimestamp() {
		return fInternalStrategy.getContributionsTimestamp();
	}

	public SAXParserFactory getXMLParser() {
		return fInternalStrategy.getXMLParser();
	}

	public void log(IStatus status) {
		fInternalStrategy.log(status);
	}

	/**
	 * Calls the inner strategy's two-argument form directly, with loadedFromCache fixed to false.
	 */
	public void onStart(IExtensionRegistry registry) {
		fInternalStrategy.onStart(registry,  false);
	}

	@Override
	public void onStart(IExtensionRegistry registry, boolean loadedFromCache) {
		// invoked reflectively; any failure is ignored
		try {
			// getMethod finds only public methods, inherited ones included. If none matches, the
			// call is skipped without any effect on registry start-up. An exception thrown inside
			// the inner onStart arrives as InvocationTargetException and is dropped as well.
			Method onStart = fInternalStrategy.getClass().getMethod("onStart", IExtensionRegistry.class, boolean.class);
			onStart.invoke(fInternalStrategy, registry, loadedFromCache);
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e){
		}
	}

	public void onStop(IExtensionRegistry registry) {
		fInternalStrategy.onStop(registry);
	}

	public void scheduleChangeEvent(Object[] listeners, Map deltas, Object registry) {
		fInternalStrategy.scheduleChangeEvent(listeners, deltas, registry);
	}
}
