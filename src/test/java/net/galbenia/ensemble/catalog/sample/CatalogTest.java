/*
 * Checks the catalog bundle from outside the framework. Once per class it launches Equinox through
 * CatalogLauncher, then fetches the wrapped catalog entries through the catalog bundle's own copy
 * of the registry classes. The tests compare the German XML from CatalogDocument, the raw and
 * translated attribute values, the locale fallbacks and the image URLs. Each method on a bundle
 * object is reached through call, because the test's class names resolve to different classes than
 * the bundle's.
 */
package net.galbenia.ensemble.catalog.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Function;

import net.galbenia.ensemble.catalog.internal.RegistryConstants;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * Runs the catalog bundle and the sample plug-in in Equinox. The bundles' classes live in other
 * class loaders, so their methods are called by name.
 */
public class CatalogTest {
    /**
     * Evaluates to "/img/net.galbenia.ensemble.catalog.sample/icons/": the base URL, the
     * contributor name and "icons/" joined by "/".
     */
    private static final String ICONS = CatalogDocument.IMAGE_BASE_URL + "/" + CatalogLauncher.SAMPLE + "/icons/";
    private static Framework framework;
    private static Function<Locale, String> catalog;
    /**
     * Held as plain objects because their classes belong to the catalog bundle's class loader.
     */
    private static Object[] entries;

    @BeforeClass
    public static void startFramework() throws Exception {
        framework = CatalogLauncher.newFramework();
        catalog = CatalogLauncher.start(framework);
        Bundle bundle = CatalogLauncher.bundle(framework, "net.galbenia.ensemble.catalog");
        // Loading the class through the bundle reaches the registry instance that the bundle uses;
        // the test's own UntranslatedExtensionRegistry class would be a separate copy.
        Object registry = call(bundle.loadClass(UntranslatedExtensionRegistry.class.getName()), "getInstance");
        Object elements = call(registry, "getConfigurationElementsFor", RegistryConstants.EXTENSION_CATALOG_ENTRY);
        // elements is typed Object, so the varargs call passes the array as the single argument to
        // wrap instead of spreading it.
        entries = (Object[]) call(bundle.loadClass(RegistryElementWrapper.class.getName()), "wrap", elements);
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        // framework is null when startFramework failed before the framework was made.
        if (framework != null)
            CatalogLauncher.stop(framework);
    }

    @Test
    public void printsTheCatalogForALocale() {
        // The category has no icon and no children, so it closes at once. Notes has no German text
        // and keeps "Notes", weather keeps its untranslated key, and the description's markup
        // characters are escaped.
        assertEquals(String.join(System.lineSeparator(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<c:catalog xmlns:c=\"" + CatalogDocument.NAMESPACE + "\">",
                "\t<c:category id=\"sample.tools\" title=\"Werkzeuge\"/>",
                "\t<c:gadget id=\"sample.clock\" title=\"Weltuhr\" icon=\"" + ICONS + "uhr.png\">",
                "\t\t<c:description>Zeigt Uhrzeit &amp; Datum &lt;\u00fcberall&gt;</c:description>",
                "\t</c:gadget>",
                "\t<c:gadget id=\"sample.notes\" title=\"Notes\" icon=\"" + ICONS + "notes.png\"/>",
                "\t<c:gadget id=\"sample.weather\" title=\"%gadget.weather\"/>",
                "</c:catalog>", ""), catalog.apply(Locale.GERMAN));
    }

    @Test
    public void registryKeepsKeysUntranslated() throws Exception {
        Object clock = entry("sample.clock");
        // The source element returns the raw "%gadget.clock" key, while the wrapper's one-argument
        // getAttribute gives the default text.
        assertEquals("%gadget.clock", call(call(clock, "getSourceElement"), "getAttribute", "title"));
        assertEquals("World Clock", call(clock, "getAttribute", "title"));
    }

    @Test
    public void readsForALocaleWithFallbacks() throws Exception {
        Object clock = entry("sample.clock");
        assertEquals("Weltuhr", call(clock, "getAttribute", Locale.GERMAN, "title"));
        // French has no translation, so the default text is returned; a null locale gives the same
        // result.
        assertEquals("World Clock", call(clock, "getAttribute", Locale.FRENCH, "title"));
        assertEquals("World Clock", call(clock, "getAttribute", null, "title"));
        assertEquals("Notes", call(entry("sample.notes"), "getAttribute", Locale.GERMAN, "title"));
        // A key with no translation is returned unchanged, percent sign included.
        assertEquals("%gadget.weather", call(entry("sample.weather"), "getAttribute", Locale.GERMAN, "title"));
        Object description = ((Object[]) call(clock, "getChildren", "description"))[0];
        // The value holds a plain & and <; escaping happens only when XmlWriter writes it.
        assertEquals("Zeigt Uhrzeit & Datum <\u00fcberall>", call(description, "getValue", Locale.GERMAN));
        assertEquals("Shows the time & date <anywhere>", call(description, "getValue"));
    }

    @Test
    public void buildsImageUrlsInTheContributor() throws Exception {
        Object clock = entry("sample.clock");
        assertEquals(ICONS + "uhr.png", call(clock, "getImageUrl", CatalogDocument.IMAGE_BASE_URL, Locale.GERMAN, "icon"));
        // The icon path itself is translated: in German it names uhr.png, and by default
        // clock.png.
        assertEquals(ICONS + "clock.png", call(clock, "getImageUrl", CatalogDocument.IMAGE_BASE_URL, "icon"));
        // tools has no icon attribute, so no URL is built.
        assertNull(call(entry("sample.tools"), "getImageUrl", CatalogDocument.IMAGE_BASE_URL, "icon"));
    }

    private static Object entry(String id) throws Exception {
        for (Object entry : entries) {
            if (id.equals(call(entry, "getAttribute", "id")))
                return entry;
        }
        // Throwing an AssertionError makes a missing entry count as a test failure.
        throw new AssertionError("No entry " + id);
    }

    /**
     * Calls the public method of that name and number of parameters; a Class target calls a
     * static one.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target is used for its static methods, and invoke ignores the receiver it is
        // given for them.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Methods match by name and parameter count only, without checking argument types, and the
        // first match in getMethods order is invoked. Exceptions thrown by the method arrive
        // wrapped in an InvocationTargetException.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
                return method.invoke(target, args);
        }
        throw new NoSuchMethodException(name);
    }
}
