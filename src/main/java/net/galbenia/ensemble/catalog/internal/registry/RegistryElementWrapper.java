/*
 * Adapts an IConfigurationElement to IStructuredElement. Attribute and value reads go through
 * NLSUtil, so "%key" strings come back translated, while names and the contributor are returned
 * raw. Child elements are wrapped afresh on every call. Image URLs are built by
 * RegistryImageService from the translated attribute value.
 */
package net.galbenia.ensemble.catalog.internal.registry;

import java.util.Locale;

import net.galbenia.ensemble.catalog.RegistryImageService;

import org.eclipse.core.runtime.IConfigurationElement;

public class RegistryElementWrapper  implements IStructuredElement{

	private IConfigurationElement elem;
	
	public RegistryElementWrapper(IConfigurationElement elem){
		this.elem = elem;
	}
	
	public String getAttribute(String name) {
		return NLSUtil.getAttribute(elem,name);
	}


	public String getAttribute(Locale locale, String name){
		return NLSUtil.getAttribute(elem, locale, name);
	}
	
	public IStructuredElement[] getChildren() {
		return wrap(elem.getChildren());
	}

	
	public IStructuredElement[] getChildren(String name) {
		return wrap(elem.getChildren(name));
	}

	/**
	 * Produces one new wrapper per element in the same order; an empty array yields an empty
	 * array.
	 */
	public static IStructuredElement[] wrap(IConfigurationElement[] list){		
		IStructuredElement[] wrapped = new IStructuredElement[list.length];
		for(int i = 0; i< list.length; i++){
			wrapped[i] = new RegistryElementWrapper(list[i]);
		}
		return wrapped;
	}
	
	public String getName() {
		return elem.getName();
	}

	public String getValue() {
		return NLSUtil.getValue(elem);
	}

	public String getValue(Locale locale){
		return NLSUtil.getValue(elem,locale);
	}
	
	public String getImageUrl(String baseUrl, String attribute) {
		// The attribute is translated for the default locale first, so a "%icon" value is resolved
		// before the URL is built.
		return RegistryImageService.createImageUrl(baseUrl, elem, getAttribute(attribute));
	}
	
	public String getImageUrl(String baseUrl,Locale locale, String attribute) {
		return RegistryImageService.createImageUrl(baseUrl, elem, getAttribute(locale,attribute));
	}

	public String getContributor() {
		return elem.getContributor().getName();
	}

	/**
	 * Returns the underlying element itself, unwrapped.
	 */
	public Object getSourceElement() {
		return elem;
	}
	
}
