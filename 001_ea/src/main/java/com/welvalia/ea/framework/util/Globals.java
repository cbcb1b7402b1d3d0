package com.welvalia.ea.framework.util;

/**
 * Provides a list of global constants the are used internally by
 * the application framework.
 *
 */
public class Globals {
	
    /**
     * The forward slash.
     */
	public static final String FORWARD_SLASH = "/";

    /**
     * Placeholder string for replacements.
     */
	public static final String REPLACEMENT_STRING = "@@";
    
	
	/**
	 * The value is used as written; it is not a prefixed key like the ones below.
	 */
	public static final String CACHE_INVALIDATE = "eacache";	
	
    /**
     * The keys below use the package name as a prefix so they do not clash with other attributes
     * in a shared scope.
     */
    public static final String APPLICATION_ID =
        "com.welvalia.ea.framework.APPLICATION_ID";
    /**
     * Key for the user profile.
     */
    public static final String USER_PROFILE =
        "com.welvalia.ea.framework.globals.USER_PROFILE";

    /**
     * Key for the history data.
     */
    public static final String HISTORY_DATA =
        "com.welvalia.ea.framework.globals.HISTORY_DATA";

    /**
     * Key used to place the ErrorUrlMap into request.
     */
    public static final String ERROR_URL_MAP =
        "com.welvalia.ea.framework.globals.ERROR_URL_MAP";

    /**
     * This const repesents the level of error processing
     */
    public static final short ERROR_LEVEL_FIELD = 10;

    /**
     * This const repesents the level of error processing
     */
    public static final short ERROR_LEVEL_FORM = 11;

    /**
     * This const repesents the level of error processing
     */
    public static final short ERROR_LEVEL_PAGE = 12;

    /**
     * Key used to find form level error resources.
     */
    public static final String ERROR_PROPERTY_FORM = "error.form";

    /**
     * Key used to find page level error resources.
     */
    public static final String ERROR_PROPERTY_PAGE = "error.page";

    /**
     * Key to store the originator's URL.
     */
    public static final String ORIGINATOR_URL =
        "com.welvalia.ea.framework.globals.ORIGINATOR_URL";

    /**
     * Key to store the URL mappings.
     */
    public static final String URL_MAPPINGS =
        "com.welvalia.ea.framework.globals.URL_MAPPINGS";

    /**
     * Key to store the GlicAction object.
     */
    public static final String GLIC_ACTION =
        "com.welvalia.ea.framework.globals.GLIC_ACTION";

    /**
     * Key to get at servlet path.
     */
    public static final String SERVLET_PATH =
        "com.welvalia.ea.framework.globals.SERVLET_PATH";


    /**
     * Key refering to the cached data.
     */
    public static final String CACHED_DATA =
        "com.welvalia.ea.framework.globals.CACHED_DATA";

    /**
     * Key for the view servlet.
     */
    public static final String VIEW_SERVLET =
        "com.welvalia.ea.framework.globals.VIEW_SERVLET";

    /**
     * Key for the default processor class name.
     */
    public static final String DEFAULT_PROCESSOR_CLASS =
        "com.welvalia.ea.framework.globals.DEFAULT_PROCESSOR_CLASS";

    /**
     * Key for the portlet configuration.
     */
    public static final String PORTLET_CONFIG =
        "com.welvalia.ea.framework.globals.PORTLET_CONFIG";

    /**
     * Name of the property determining if the framework related data
     * should be added to the shared session object.
     */
    public static final String SHARED_SESSION =
        "com.welvalia.ea.framework.property.SHARED_SESSION";

    /**
     * The name of the Application Configurations Key.
     */
    public static final String APPCONFIGS =
        "com.welvalia.ea.framework.appConfigs";
}
