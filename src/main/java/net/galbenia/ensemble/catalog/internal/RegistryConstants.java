/*
 * Holds the names that the catalog xml format uses for elements and attributes, plus the
 * identifiers of the extension points that contribute catalog entries, widget systems and
 * viewlets. Fields declared in an interface are implicitly public, static and final, so these are
 * compile-time constants that any class can read qualified by the interface name, or unqualified
 * by implementing it.
 */
package net.galbenia.ensemble.catalog.internal;

/**
 * Element, attribute and extension point names used by the catalog xml format.
 *
 */
public interface RegistryConstants {

    // Element names
    public static final String ELEMENT_CATEGORY = "category";
    public static final String ELEMENT_FILTER = "filter";
    public static final String ELEMENT_OPTION = "option";
    public static final String ELEMENT_DESCRIPTION = "description";
    public static final String ELEMENT_PREFERENCE = "preference";
    public static final String ELEMENT_PREFERENCE_DEF = "preference-def";
    public static final String ELEMENT_GADGET = "gadget";
    public static final String ELEMENT_VIEWLET = "viewlet";

    // Attribute names
    public static final String ATTRIBUTE_ID = "id";
    /**
     * Most attribute names are lower case and hyphenated, but some are camel case (widgetUri,
     * parentCategory and the two class-name attributes at the end); each value is matched exactly
     * as written, so it must not be normalised to one style.
     */
    public static final String ATTRIBUTE_CLASS = "class";
    public static final String ATTRIBUTE_URL = "url";
    public static final String ATTRIBUTE_WIDGET_URI = "widgetUri";
    public static final String ATTRIBUTE_ICON = "icon";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_DYNAMIC_TITLE = "dynamic-title";
    public static final String ATTRIBUTE_AUTHOR = "author";
    public static final String ATTRIBUTE_VERSION = "version";
    public static final String ATTRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_ZOOMABLE = "zoomable";
    /**
     * The value is "background", without the "show" prefix that appears only in the constant name,
     * so search by value when tracing this attribute in catalog documents.
     */
    public static final String ATTRIBUTE_SHOW_BACKGROUND = "background";
    public static final String ATTRIBUTE_COLLAPSABLE = "collapsable";
    public static final String ATTRIBUTE_CLOSABLE = "closable";
    public static final String ATTRIBUTE_WIDGET = "widget";
    public static final String ATTRIBUTE_APPLIES_TO = "applies-to";
    public static final String ATTRIBUTE_DEFAULT_VALUE = "default-value";
    public static final String ATTRIBUTE_REQUIRED = "required";
    public static final String ATTRIBUTE_EDITABLE = "editable";
    public static final String ATTRIBUTE_PREVIEW = "preview";
    public static final String ATTRIBUTE_TITLE_AS_HYPERLINK = "title-as-hyperlink";
    public static final String ATTRIBUTE_RM = "rm";
    public static final String ATTRIBUTE_URI = "uri";
    public static final String ATTRIBUTE_GADGETABLE = "gadgetable";
    public static final String ATTRIBUTE_NON_JTS = "non-jts";
    public static final String ATTRIBUTE_THUMBNAIL = "thumbnail";
    public static final String ATTRIBUTE_REFRESH_INTERVAL = "refresh-interval";
    public static final String ATTRIBUTE_ALLOW_REMOTE = "allow-remote";
    public static final String ATTRIBUTE_SCOPE_SENSITIVE = "scope-sensitive";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_VIEWLET_ID = "viewlet-id";
    /**
     * This has the same value as ELEMENT_CATEGORY, so whether "category" means an element or an
     * attribute depends on where it is matched, not on the string itself.
     */
    public static final String ATTRIBUTE_CATEGORY = "category";
    public static final String ATTRIBUTE_PARENT_CATEGORY = "parentCategory";
    public static final String ATTRIBUTE_INCLUDE_SUBTEAMS = "include-subteams";
    public static final String ATTRIBUTE_FILTERABLE = "filterable";
    public static final String ATTRIBUTE_REPO_ONLY = "repo-only";
    public static final String ATTRIBUTE_TRIM = "trim";
    public static final String ATTRIBUTE_ENTRY_PARSER = "catalogEntryParserClass";
    public static final String ATTRIBUTE_WIDGET_CATALOG = "widgetCatalogClass";

    /**
     * Extension point identifiers are full dotted names rather than short xml names;
     * ELEMENT_VIEWLET_ENTRY sits among them but is an element name like those at the top.
     */
    public static final String EXTENSION_CATALOG_ENTRY = "net.galbenia.web.ensemble.catalogEntries";
    public static final String ELEMENT_VIEWLET_ENTRY = "viewlet-entry";
    public static final String EXTENSION_WIDGET_SYSTEM = "net.galbenia.web.ensemble.widgetSystems";
    public static final String EXTENSION_POINT_VIEWLET = "com.ibm.team.dashboard.common.viewlets";
}
