package net.galbenia.ensemble.catalog;

import org.eclipse.core.runtime.IConfigurationElement;

public class RegistryImageService {

	/**
	 * The image path is taken inside the contributing plug-in: baseUrl, the contributor's name and
	 * the path are joined by "/". A null path, an element without the attribute, gives null.
	 */
	public static String createImageUrl(String baseUrl, IConfigurationElement elem, String imagePath){
		if(imagePath==null){
			return null;
		}
		return baseUrl + "/" + elem.getContributor().getName() + "/" + imagePath;
	}
}
