/*
 * Holds an application's view setup in three maps and resolves requests against them: views keyed
 * by user agent, view types keyed by lower-cased file extension, and serializers keyed by
 * lower-cased output method. The add and set methods fill these maps until freeze() sets the
 * configured flag, after which they throw IllegalStateException and each held config is frozen as
 * well. buildRelativePath joins the root path of the file's extension, the relative path of the
 * best-matching user-agent view and the application prefix into one slash-separated path.
 * findSerializer builds an output serializer for a method. setApplicationConfig must be called
 * before buildRelativePath and the logging find methods, since they log through its logger.
 */
package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.view.ResponseProxy;
import com.welvalia.ea.framework.view.UserAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.xml.serialize.Serializer;

public class ViewsConfig {
    /**
     * Keyed by UserAgent objects, not strings; findRelativePath scores every key in turn instead
     * of looking one up by hash.
     */
    private HashMap views = new HashMap();
    /**
     * Keyed by lower-cased extension, because findRootPath and findViewServletName lower-case the
     * extension before the lookup.
     */
    private HashMap viewTypeConfigs = new HashMap();
    private HashMap serializerConfigs = new HashMap();
    /**
     * Servlet name given to the default "xsl" view type that the constructor registers.
     */
    public static final String VIEW_SERVLET_NAME = "ViewServlet";
    private GlicApplicationConfig appConfig;
    /**
     * Set once by freeze() and never cleared; every add and set method checks it first.
     */
    private boolean configured = false;

    public ViewsConfig() {
        // Default entry, so file names ending in ".xsl" in any case resolve under /WEB-INF/xsl
        // even when no type config is added; an added "xsl" config or setViewTypeConfigs replaces
        // it.
        viewTypeConfigs.put("xsl", new ViewTypeConfig("xsl", "/WEB-INF/xsl", VIEW_SERVLET_NAME));
    }

    /**
     * Registers the view under its own user agent and then a copy under each compatible user-agent
     * string, so one configured view also answers for those agents.
     */
    public void addViewConfig(ViewConfig config) {
        if (configured) {
            throw (new IllegalStateException("Configuration is frozen"));
        }
        UserAgent userAgent;
        userAgent = config.getUserAgent();
        // The first config registered for a user-agent key wins, and a later one with an equal key
        // is dropped without error. A null user agent stores nothing, but its compatible agents
        // are still processed.
        if (userAgent != null && views.get(userAgent) == null) {
            synchronized (views) {
                views.put(userAgent, config);
            }
        }

        Iterator iter;
        ViewConfig newConfig;
        String cUA;
        List cUAs = config.getCompatibleUserAgents();
        iter = (cUAs != null) ? cUAs.iterator() : null;
        while ((iter != null) && iter.hasNext()) {
            cUA = (String) iter.next();
            try {
                // A fresh instance of the same concrete class, which needs an accessible
                // no-argument constructor; if reflection fails, that compatible agent is skipped
                // silently.
                newConfig = (ViewConfig) config.getClass().newInstance();
            } catch (IllegalAccessException iae) {
                newConfig = null;
            } catch (InstantiationException ie) {
                newConfig = null;
            }
            if (newConfig != null) {
                // Only the relative path is taken over from the original, so a lookup through the
                // compatible agent yields the same path.
                newConfig.setRelativePath(config.getRelativePath());
                newConfig.setParent(this);
                newConfig.setUserAgent(cUA);
                // Read back because setUserAgent takes a String while the map is keyed by the
                // UserAgent that getUserAgent returns.
                userAgent = newConfig.getUserAgent();
                if ((userAgent != null) && (views.get(userAgent) == null)) {
                    synchronized (views) {
                        views.put(userAgent, newConfig);
                    }
                }
            }
        }
    }

    /**
     * Unlike addViewConfig, a later config for the same extension replaces the earlier one,
     * including the default "xsl" entry.
     */
    public void addViewTypeConfig(ViewTypeConfig config) {
        if (configured) {
            throw (new IllegalStateException("Configuration is frozen"));
        }
        synchronized (viewTypeConfigs) {
            viewTypeConfigs.put(config.getExtension().toLowerCase(), config);
        }
    }

    /**
     * A later config for the same method replaces the earlier one.
     */
    public void addSerializerConfig(SerializerConfig config) {
        if (configured) {
            throw (new IllegalStateException("Configuration is frozen"));
        }
        synchronized (serializerConfigs) {
            // Stored lower-cased, as findSerializer looks the method up.
            serializerConfigs.put(config.getMethod().toLowerCase(), config);
        }
    }

    /**
     * Copies all three maps of the other config into the live maps here; imported entries
     * overwrite entries with equal keys, and maps that are null on the other side are skipped.
     */
    public void importViewsConfigs(ViewsConfig viewsConfig) {
        if (viewsConfig.getViews() != null)
            getViews().putAll(viewsConfig.getViews());

        if (viewsConfig.getViewTypeConfigs() != null)
            getViewTypeConfigs().putAll(viewsConfig.getViewTypeConfigs());

        if (viewsConfig.getSerializerConfigs() != null)
            getSerializerConfigs().putAll(viewsConfig.getSerializerConfigs());
    }

    /**
     * Returns a null or empty fileName unchanged. For example, "home.xsl" with root
     * "/WEB-INF/xsl", relative path "ie" and prefix "app" gives "/WEB-INF/xsl/ie/app/home.xsl";
     * empty or null segments are left out.
     */
    public String buildRelativePath(String userAgent, String fileName) {
        String extension = "";
        if (fileName != null && fileName.length() > 0) {
            StringBuffer sb = new StringBuffer();
            // The text after the last dot is the extension, so "a.b.XSL" gives "XSL", which is
            // matched as "xsl". A name with no dot gets "" and so no root path.
            int index = fileName.lastIndexOf(".");
            if (index >= 0) {
                extension = fileName.substring(index + 1);
            }
            String temp1 = findRootPath(extension);
            appendFileName(sb, temp1);

            // Null when no view matches the agent; appendFileName then skips it.
            temp1 = findRelativePath(userAgent);
            appendFileName(sb, (temp1));

            appendFileName(sb, appConfig.getPrefix());

            // Adds the separator when the name has no leading slash, so appendFileName sees a
            // buffer ending in '/' and appends the name as it is. With all earlier segments empty,
            // "x" becomes "/x".
            if (fileName != null && fileName.length() > 0 && fileName.charAt(0) != '/') {
                sb.append('/');
            }
            appendFileName(sb, (fileName));

            if (getApplicationConfig().getLogger().isDebugEnabled()) {
                getApplicationConfig().getLogger().debug(
                        new StringBuffer("[ViewsConfig]: method :buildRelativePath : path value : ").append(
                                sb.toString()).toString());
            }

            return sb.toString();
        }
        return fileName;
    }

    /**
     * Joins exactly one slash between segments: it drops a leading slash when the buffer already
     * ends in one and adds one when neither side has it. Null and empty segments are skipped, and
     * an empty buffer is seeded with "/".
     */
    private void appendFileName(StringBuffer sb, String fromName) {
        if (sb == null || fromName == null || fromName.length() == 0) {
            return;
        }
        if (sb.length() <= 0) {
            sb.append("/");
        }

        if (fromName.startsWith("/") && (sb.charAt(sb.length() - 1) == '/')) {
            sb.append(fromName.substring(1));
        } else if (!fromName.startsWith("/") && (sb.charAt(sb.length() - 1) != '/')) {
            sb.append('/').append(fromName);
        } else {
            sb.append(fromName);
        }
    }

    /**
     * Scores every registered user agent against the given string and returns the relative path of
     * the best-scoring view, or null when no key scores at least 1.
     */
    public String findRelativePath(String strUserAgent) {
        if (getApplicationConfig().getLogger().isDebugEnabled()) {
            getApplicationConfig().getLogger().debug(
                    new StringBuffer("[ViewsConfig]: method: findRelativePath : userAgent : ").append(
                            strUserAgent).toString());
        }
        String result = "";
        // Because max starts at 1, keys that score 0 never become candidates.
        int current = 0, max = 1;

        Set keySet = null;
        // Wraps the string in a UserAgent so it can be passed to evaluateCompatibilityCount on
        // each key.
        UserAgent temp = new UserAgent();
        temp.addAgent(strUserAgent);
        ViewConfig view = null;

        keySet = views.keySet();
        Iterator iterKeys = keySet.iterator();
        java.util.ArrayList compatibles = new ArrayList();

        while (iterKeys.hasNext()) {
            UserAgent userAgent = (UserAgent) iterKeys.next();
            current = userAgent.evaluateCompatibilityCount(temp);
            // Equal scores are collected, and a higher score restarts the list; for scores 2, 3
            // and 3, the two keys scoring 3 remain.
            if (current == max) {
                compatibles.add(userAgent);
            } else if (current > max) {
                max = current;
                compatibles.clear();
                compatibles.add(userAgent);
            }
        }
        int size = compatibles.size();

        // Both branches take the first candidate, so with a tie the winner depends on HashMap
        // iteration order.
        if (size == 1) {
            UserAgent userAgent = (UserAgent) compatibles.get(0);
            view = (ViewConfig) views.get(userAgent);
        } else if (size > 1) {
            UserAgent userAgent = (UserAgent) compatibles.get(0);
            view = (ViewConfig) views.get(userAgent);
        }
        if (view != null) {
            result = view.getRelativePath();
            return result;
        } else {
            return null;
        }
    }

    /**
     * The extension must be non-null; an unregistered extension yields null.
     */
    public String findViewServletName(String extension) {
        if (getApplicationConfig().getLogger().isDebugEnabled()) {
            getApplicationConfig().getLogger().debug(
                    new StringBuffer("[ViewsConfig]: method :findViewServletName : extension : ").append(
                            extension).toString());
        }
        ViewTypeConfig config = (ViewTypeConfig) viewTypeConfigs.get(extension.toLowerCase());
        if (config == null)
            return null;
        return config.getServletName();
    }

    /**
     * Returns "" rather than null for an unknown extension, so buildRelativePath simply leaves the
     * root out.
     */
    public String findRootPath(String extension) {
        if (getApplicationConfig().getLogger().isDebugEnabled()) {
            getApplicationConfig().getLogger().debug(
                    new StringBuffer("[ViewsConfig]: method :findRootPath : extension : ").append(
                            extension).toString());
        }
        ViewTypeConfig config = (ViewTypeConfig) viewTypeConfigs.get(extension.toLowerCase());
        if (config == null)
            return "";
        return config.getRootPath();
    }

    /**
     * Must be called before buildRelativePath or any find method that logs, as they call getLogger
     * on this config.
     */
    public void setApplicationConfig(GlicApplicationConfig appConfig) {
        if (configured) {
            throw (new IllegalStateException("Configuration is frozen"));
        }
        this.appConfig = appConfig;
    }

    public GlicApplicationConfig getApplicationConfig() {
        return (appConfig);
    }

    private ViewConfig viewLookUp(HashMap browserViewMap, String userAgent) {
        int index = -1;
        String browser_name;
        String[] browser_tokens = agentTokenize(userAgent);
        String temp;
        // prepare for sorting the array. Preferably descending. Meaning from Z
        // to A.
        ArrayList v = new ArrayList(browserViewMap.keySet());
        Collections.sort(v, Collections.reverseOrder());
        // search the view mapped by perfect match
        for (int i = 0; i < browser_tokens.length; i++) {
            Object view = browserViewMap.get(browser_tokens[i]);
            if (view != null) {
                return (ViewConfig) view;
            }
            if (browser_tokens[i].indexOf("/") > 0) {
                browser_name = browser_tokens[i].substring(0, browser_tokens[i].indexOf("/"));
            } else {
                // moves to pick the part before blank.
                // Why w/o blank ? Example: "konqueror contains not blank" but
                // "IE 6.x blank"
                index = browser_tokens[i].lastIndexOf(" ");
                if (index > 0) {
                    browser_name = browser_tokens[i].substring(0, index + 1);
                } else {
                    browser_name = browser_tokens[i];
                }
            }
            // convert to upper case
            browser_name = browser_name.trim().toUpperCase();
            index = -1;
            // lookup the View list for matching
            for (int j = 0; j < v.size(); j++) {
                temp = (v.get(j)).toString().toUpperCase();
                if (temp.startsWith(browser_name)) {
                    index = j;
                    break;
                }
            }
            if (index >= 0) {
                for (int j = index; j < v.size(); j++) {
                    temp = (v.get(j)).toString().trim();
                    if (browser_tokens[i].compareToIgnoreCase(temp) > 0) {
                        return (ViewConfig) browserViewMap.get(temp);
                    }
                }
            }
        }
        return null;
    }

    private String[] agentTokenize(String userAgent) {
        ArrayList tokens = new ArrayList();
        ArrayList dummies = new ArrayList();
        dummies.add("COMPATIBLE");
        // Browsers usually present themselves in the User-Agent beginning as so:
        // browser/version_number compatible_keyword(agent_details)other_stuff
        // browser/version_number is bellow for break tokenizing the other_stuff
        // substring
        String second, temp;
        second = userAgent.substring(0, userAgent.indexOf("("));
        tokens.add(second);
        second = userAgent.substring(userAgent.indexOf("(") + 1);
        int endIndex = second.indexOf(")");
        second = second.substring(0, endIndex);
        StringTokenizer ua = new StringTokenizer(second, ";");
        while (ua.hasMoreTokens()) {
            temp = ua.nextToken();
            if (!dummies.contains(temp.toUpperCase())) {
                tokens.add(temp.trim().toUpperCase());
            }
        }
        String[] browser_tokens = new String[tokens.size()];
        tokens.toArray(browser_tokens);
        return browser_tokens;
    }

    public HashMap getViews() {
        return views;
    }

    /**
     * Replaces the live map rather than copying into it; keys must be UserAgent objects, because
     * findRelativePath casts them.
     */
    public void setViews(HashMap views) {
        if (configured) {
            throw (new IllegalStateException("Configuration is frozen"));
        }
        this.views = views;
    }

    public HashMap getViewTypeConfigs() {
        return viewTypeConfigs;
    }

    /**
     * The new map replaces the one that held the default "xsl" entry, and its keys must be
     * lower-cased extensions to be found.
     */
    public void setViewTypeConfigs(HashMap viewTypeConfigs) {
        if (configured) {
            throw (new IllegalStateException("Configuration is frozen"));
        }
        this.viewTypeConfigs = viewTypeConfigs;
    }

    /**
     * Returns the live map, to which findSerializer may add a default "html" entry.
     */
    public HashMap getSerializerConfigs() {
        return serializerConfigs;
    }

    /**
     * Methods are looked up in lower case. An unknown method containing "html" or "excel" gets the
     * serializer configured for "html", or else a default HTML serializer, which is then
     * registered under "html". Other unknown methods yield null.
     */
    public Serializer findSerializer(String method, ResponseProxy response) {
        if (getApplicationConfig().getLogger().isDebugEnabled()) {
            getApplicationConfig().getLogger().debug(
                    new StringBuffer("[ViewsConfig]: method :findSerializer : method : ").append(method)
                            .toString());
        }
        // A null method throws NullPointerException here, before any lookup.
        SerializerConfig serializer = (SerializerConfig) serializerConfigs.get(method.toLowerCase());
        if (serializer == null && ((method.toLowerCase().indexOf("html") >= 0)
                || (method.toLowerCase().indexOf("excel") >= 0))) {
            // Locking the map makes reading and registering the default "html" config one step, so
            // concurrent callers share a single entry.
            synchronized (serializerConfigs) {
            serializer = (SerializerConfig) serializerConfigs.get("html");
            if (serializer == null) {
            serializer = new SerializerConfig();
            serializer.setMethod("html");
            serializer.setType("com.welvalia.ea.framework.view.response.HTMLResponseSerializer");
            serializerConfigs.put(serializer.getMethod().toLowerCase(), serializer);
            }
            }
        }
        if (serializer != null) {
            // Each call builds a new serializer bound to the given response, while the config
            // itself is reused.
            return serializer.newInstance(response);
        } else {
            return null;
        }
    }

    /**
     * The flag is set before the nested configs are frozen, so from here on the add and set
     * methods throw. Each view type, view and serializer config held at this moment is frozen in
     * turn.
     */
    public void freeze() {
        this.configured = true;
        ViewTypeConfig[] vTypeConfigs = findViewTypeConfigs();
        for (int i = 0; i < vTypeConfigs.length; i++) {
            vTypeConfigs[i].freeze();
        }

        ViewConfig[] vconfigs = findViewConfigs();
        for (int i = 0; i < vconfigs.length; i++) {
            vconfigs[i].freeze();
        }

        SerializerConfig[] sconfigs = findSerializerConfigs();
        for (int i = 0; i < sconfigs.length; i++) {
            sconfigs[i].freeze();
        }

    }

    /**
     * Builds a new array of the map's values on each call, in HashMap iteration order.
     */
    public ViewConfig[] findViewConfigs() {
        ViewConfig[] results = new ViewConfig[views.size()];
        return ((ViewConfig[]) views.values().toArray(results));
    }

    public ViewTypeConfig[] findViewTypeConfigs() {
        ViewTypeConfig[] results = new ViewTypeConfig[viewTypeConfigs.size()];
        return ((ViewTypeConfig[]) viewTypeConfigs.values().toArray(results));

    }

    public SerializerConfig[] findSerializerConfigs() {
        SerializerConfig[] results = new SerializerConfig[serializerConfigs.size()];
        return ((SerializerConfig[]) serializerConfigs.values().toArray(results));

    }

}
