package net.galbenia.ensemble.catalog.internal.registry;

import java.util.Locale;

/**
 * Structured element for wrapping eclipse IConfigurationElement's. 
 * It translates its attributes, depending on the element locale, or the main bundle locale.
 * It provides anyway an image url, based on the element contributor, and the provided image
 * attributes.
 * 
 * @see net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper
 */
public interface IStructuredElement {
		
	/**
	 * For RegistryElementWrapper this is the wrapped IConfigurationElement.
	 */
	public Object getSourceElement();
	
	public String getContributor();
	
	public String getName();
	
	public String getValue(); 
	
	public String getValue(Locale locale); 
		
	public String getAttribute(String name);
		
	/**
	 * A null locale falls back to the default locale, then English.
	 */
	public String getAttribute(Locale locale, String name);
	
	public IStructuredElement[] getChildren();
	
	public IStructuredElement[] getChildren(String name);
	
	/**
	 * The attribute is translated before the URL is built.
	 */
	public String getImageUrl(String baseUrl, String attribute);
	
	public String getImageUrl(String baseUrl, Locale locale, String attribute);
	
	
}
