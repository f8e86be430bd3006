/*
 * Builds an XML document with one element per catalog entry of the extension registry, under a
 * root catalog element with the prefix "c". For each entry it writes the id as it is, plus the
 * title and icon URL read for the given locale. Each child becomes a simple element holding its
 * localized value. The bytes collected in memory are decoded back as UTF-8 and returned.
 */
package net.galbenia.ensemble.catalog.sample;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

import net.galbenia.ajax.internal.util.XmlNamespaceContext;
import net.galbenia.ensemble.catalog.internal.RegistryConstants;
import net.galbenia.ensemble.catalog.internal.XmlWriter;
import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

/**
 * Part of the sample plug-in: writes the catalog entries of the running framework as XML, read
 * for one locale. The launcher calls it across the framework's class loaders as a Function.
 */
public class CatalogDocument implements Function<Locale, String> {
    public static final String NAMESPACE = "urn:net.galbenia.ensemble.catalog.sample";
    public static final String IMAGE_BASE_URL = "/img";

    public String apply(Locale locale) {
        XmlNamespaceContext namespaces = new XmlNamespaceContext();
        namespaces.addNamespace("c", NAMESPACE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlWriter writer;
        try {
            // Writing to a byte stream can raise UnsupportedEncodingException, and it is rethrown
            // unchecked because apply cannot declare it.
            writer = new XmlWriter(out, namespaces);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        writer.startElement(NAMESPACE, "catalog");
        IStructuredElement[] elements = RegistryElementWrapper.wrap(UntranslatedExtensionRegistry
                .getInstance().getConfigurationElementsFor(RegistryConstants.EXTENSION_CATALOG_ENTRY));
        for (IStructuredElement element : elements) {
            // The registry element's own name becomes the tag, giving c:category or c:gadget in
            // the test output.
            writer.startElement(NAMESPACE, element.getName());
            writer.writeAttribute("", RegistryConstants.ATTRIBUTE_ID, element.getAttribute(RegistryConstants.ATTRIBUTE_ID));
            writer.writeAttribute("", RegistryConstants.ATTRIBUTE_TITLE,
                    element.getAttribute(locale, RegistryConstants.ATTRIBUTE_TITLE));
            String icon = element.getImageUrl(IMAGE_BASE_URL, locale, RegistryConstants.ATTRIBUTE_ICON);
            // An entry with no icon gets no icon attribute, as sample.tools shows in the test.
            if (icon != null)
                writer.writeAttribute("", RegistryConstants.ATTRIBUTE_ICON, icon);
            for (IStructuredElement child : element.getChildren())
                writer.writeSimpleElement(NAMESPACE, child.getName(), child.getValue(locale));
            // An entry without children is closed as a self-closing tag.
            writer.endElement();
        }
        writer.endAll();
        // Decoding as UTF-8 matches the encoding named in the XML declaration, so characters such
        // as ü survive.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
