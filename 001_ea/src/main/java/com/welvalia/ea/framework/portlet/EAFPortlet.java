/*
 * Runs an enterprise framework inside a portal as a portlet, turning portal callbacks into
 * framework requests. At init it sets up the shared framework object, an application ID and a URL
 * prefix. For each page, beginPage picks the application, stores its ID on the request and fills
 * the user profile. actionPerformed runs the action through the framework, which records the view
 * to show as a request attribute. doView reads that attribute, falling back to the home page, and
 * then either includes a JSP directly or hands rendering to the framework's view processing.
 */
package com.welvalia.ea.framework.portlet;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.user.UserProfileManager;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletPageListener;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSessionListener;
import org.apache.jetspeed.portlet.UnavailableException;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

/**
 * Implementation of <strong>Portlet </strong> class that is utilized by
 * Controller to dispatch to JSPs.
 */
public abstract class EAFPortlet extends PortletAdapter implements ActionListener, PortletSessionListener,
        PortletPageListener {

    /**
     * Class-wide logger, set once in the static block below; the framework object has its own
     * separate logger used for most debug output.
     */
    protected static transient Log log;

    /**
     * Shared by every request to this portlet instance; it gets the servlet context in superInit
     * before framework.init runs.
     */
    EAPortletFramework framework = new EAPortletFramework(this);

    /**
     * Null unless an init parameter named "config/..." exists; substring(6) keeps the slash, so
     * "config/admin" becomes "/admin".
     */
    private String urlPrefix = null;
    /**
     * Fallback application ID, used by beginPage when the framework finds no application config;
     * may stay null.
     */
    private String defaultApplicationID = null;

    static {
        log = LogFactory.getLog(EAFPortlet.class.getName());
    }

    /**
     * Abstract hook that concrete portlets implement, receiving a user context map.
     */
    public abstract void register(HashMap userContext);

    public void init(PortletConfig config) throws UnavailableException {
        // Must run before framework.init so the servlet context and default application ID are
        // already set.
        superInit(config);
        try {
            if (log.isDebugEnabled()) {
                log.debug("Starting Portalframework.init");
            }
            if (framework.getLogger().isDebugEnabled()) {
                framework.getLogger().debug("[EAPortlet]: method :init : Starting Portalframework.init ");
            }
            framework.init(this);
            if (framework.getLogger().isDebugEnabled()) {
                framework.getLogger().debug("[EAPortlet]: method :init : Completed framework.init ");
            }
        } catch (ServletException se) {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new UnavailableException(se.getMessage());
        }

        // Take the URL prefix from the first "config/..." init parameter
        for (Enumeration names = config.getInitParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (name.startsWith("config/")) {
                urlPrefix = name.substring(6);
                break;
            }
        }
    }

    /**
     * Reads the application ID from the portlet's own init parameter first and falls back to the
     * servlet context parameter of the same name.
     */
    public void superInit(PortletConfig config) throws UnavailableException {
        super.init(config);
        framework.setServletContext(getServletContext());
        defaultApplicationID = config.getInitParameter("com.welvalia.ea.framework.APPLICATION_ID");
        if (defaultApplicationID == null) {
            defaultApplicationID = getServletContext().getInitParameter("com.welvalia.ea.framework.APPLICATION_ID");
        }
    }

    /**
     * Stores the decoded action as SERVLET_PATH, which the request processor's processPath reads
     * in place of the real servlet path. The framework then records the next view as a request
     * attribute for doView. IO and servlet errors are printed and swallowed, so the portal carries
     * on rendering.
     */
    public void actionPerformed(ActionEvent event) {
        long startTime = System.currentTimeMillis();

        if (framework.getLogger().isDebugEnabled()) {
            framework.getLogger().debug("[EAPortlet]: method :actionPerformed : Inside actionPerformed");
        }
        String actionURI = PortalHelper.decodedAction(event.getActionString());
        event.getRequest().setAttribute("com.welvalia.ea.framework.globals.SERVLET_PATH", actionURI);
        try {
            // No response exists in the action phase, so null is passed; the portlet request
            // processor never writes to it.
            framework.process(event.getRequest(), null);
        } catch (IOException ioe) {
            if (log.isErrorEnabled()) {
                log.error("error while calling framework.process", ioe);
            }
            ioe.printStackTrace();
        } catch (ServletException se) {
            se.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        if (framework.getLogger().isDebugEnabled()) {
            framework.getLogger().debug(
                    "[EAPortlet]: method :actionPerformed : Time Spent in this method :" + (endTime - startTime)
                            + "  milliseconds OR " + ((endTime - startTime) / 1000) + " seconds");
        }
    }

    /**
     * Renders the view left in VIEW_SERVLET by the action phase, or runs the home page processing
     * to set one when no action ran.
     */
    public void doView(PortletRequest request, PortletResponse response) throws PortletException, IOException {
        long startTime = System.currentTimeMillis();
        String view = (String) request.getAttribute("com.welvalia.ea.framework.globals.VIEW_SERVLET");
        if (view == null) {
            if (framework.getLogger().isDebugEnabled()) {
                framework.getLogger().debug("[EAFPortlet]: method :doView : Home Page is called ");
            }
            try {
                framework.processHomePage(request, null);
                view = (String) request.getAttribute("com.welvalia.ea.framework.globals.VIEW_SERVLET");
            } catch (ServletException se) {
                framework.getLogger().error(
                        "Could not process home page: " + se.getMessage(), se);
                throw new PortletException(se.getMessage());
            }
            if (framework.getLogger().isDebugEnabled()) {
                framework.getLogger().debug("[EAFPortlet]: method :doView : Home Page is: " + view);
            }
        }

        // If home page processing set no view either, nothing is rendered and only the timing is
        // logged.
        if (view != null) {
            // Any view other than the ViewServlet path is treated as a plain resource and included
            // directly. The user profile is filled first with a null application ID because the
            // framework did not set up this request. The early return skips the timing log.
            if (view.indexOf("/servlet/ViewServlet") < 0) {
                try {
                    // populate user data if request does not originate from the EA
                    framework.populateUserProfile(request, null);
                } catch (ServletException se) {
                    framework.getLogger().error(
                            "Error in getting UserProfile for non framework initiated call" + se.getMessage(), se);
                    throw new PortletException(se.getMessage());
                }

                this.getPortletConfig().getContext().include(view, request, response);
                return;

            } else {
                if (framework.getLogger().isDebugEnabled()) {
                    framework.getLogger().debug("[EAFPortlet]: method :doView : Sending request to ViewServlet");
                }
                try {
                    // ViewServlet paths go through the framework's own view processing, using the
                    // portlet context for the include.
                    framework.processView(request, response, this.getPortletConfig().getContext());

                } catch (ServletException se) {
                    se.printStackTrace();
                    framework.getLogger().error(
                            "Could not process response: " + se.getMessage(), se);
                    throw new PortletException(se.getMessage());
                }
            }
        }

        long endTime = System.currentTimeMillis();
        if (framework.getLogger().isDebugEnabled()) {
            framework.getLogger().debug(
                    "[EAPortlet]: method :doView : Time Spent in this method :" + (endTime - startTime)
                            + "  milliseconds OR " + ((endTime - startTime) / 1000) + " seconds");
        }
    }

    /**
     * Runs the per-page setup: cache control, URL prefix, application selection and the user
     * profile.
     */
    public void beginPage(PortletRequest request, PortletResponse response) throws PortletException, IOException {
        long startTime = System.currentTimeMillis();

        String disableCacheP = request.getParameter("eacache");
        String disableCacheA = (String) request.getAttribute("eacache");
        // Either a request parameter or an attribute named eacache equal to "false" (any case)
        // invalidates the portlet cache.
        if ((disableCacheP != null && disableCacheP.equalsIgnoreCase("false"))
                || (disableCacheA != null && disableCacheA.equalsIgnoreCase("false"))) {
            request.invalidateCache();
        }

        /*
         * make sure that the urlPrefix is always preset
         */
        if (urlPrefix != null) {
            request.setAttribute("com.welvalia.ea.framework.globals.SERVLET_PATH", urlPrefix);
        }

        // The application must be selected first so getApplicationConfig can return its config for
        // this request.
        framework.selectApplication(request, getServletContext());
        GlicApplicationConfig appConfig = framework.getApplicationConfig(request);

        String applicationID = null;
        if (appConfig != null) {
            applicationID = appConfig.getApplicationID();
        } else {
            applicationID = defaultApplicationID;
        }
        if (applicationID != null) {
            // The attribute is left unset when neither the config nor the init parameters give an
            // ID.
            request.setAttribute("com.welvalia.ea.framework.APPLICATION_ID", applicationID);
        }

        try {
            framework.populateUserProfile(request, applicationID);
            long startTimeInner = System.currentTimeMillis();
            // The returned profile is not used; only the time the call takes is logged.
            UserProfileManager.getUserProfile(request);
            long endTimeInner = System.currentTimeMillis();
            if (framework.getLogger().isDebugEnabled()) {
                framework.getLogger().debug(
                        "[EAPortlet]: method :beginPage : Time Spent in this method for UserProfileManager.getUserProfile(request) Only :"
                                + (endTimeInner - startTimeInner) + "  milliseconds OR "
                                + ((endTimeInner - startTimeInner) / 1000) + " seconds");
            }
        } catch (ServletException se) {
            framework.getLogger().error(
                    "Error Populating Security Profile: " + se.getMessage(), se);
            // A ServletException stops the page, but any other exception is only printed and the
            // page continues.
            throw new PortletException(se.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        if (framework.getLogger().isDebugEnabled()) {
            framework.getLogger().debug(
                    "[EAPortlet]: method :beginPage : Time Spent in this method  :" + (endTime - startTime)
                            + "  milliseconds OR " + ((endTime - startTime) / 1000) + " seconds");
        }
    }

    /**
     * No work is needed once the page is finished.
     */
    public void endPage(PortletRequest request, PortletResponse response) throws PortletException, IOException {
    }

    /**
     * Loads the principal class by name and returns the names of the subject's principals of that
     * type. It returns null, not an empty array, when there are none; ClassNotFoundException goes
     * to the caller.
     */
    private static String[] getPrincipalsFromSubject(Subject subject, String principalClass)
            throws ClassNotFoundException {

        Class clazz = Class.forName(principalClass);
        Object[] objs;
        objs = subject.getPrincipals(clazz).toArray();

        String principals[] = null;
        if (objs != null)
            if (objs.length != 0) {
                principals = new String[objs.length];
                for (int i = 0; i < principals.length; i++)
                    principals[i] = ((Principal) objs[i]).getName();
            }
        return principals;
    }

    /**
     * Invalidates the cache before the inherited login so no content cached before login is shown
     * afterwards.
     */
    public void login(PortletRequest request) throws PortletException {
        if (framework.getLogger().isDebugEnabled()) {
            framework.getLogger().debug("[EAPortlet]: method :login : invalidate the portlet's cache");
        }
        request.invalidateCache();
        super.login(request);
    }

}
