/*
 * Adapts the framework's request processor to portlet mode, where no response can be written
 * during action handling. Forwards, includes and errors are not dispatched; doForward only records
 * the target path in the VIEW_SERVLET attribute, which the portlet later renders. Errors are
 * gathered as a GlicErrors object on the request, with the ViewServlet path recorded as the view.
 * Redirects become errors carrying the resolved URL. The path comes from the SERVLET_PATH
 * attribute set by the portlet, then the module prefix and any extension are removed to find the
 * action mapping.
 */
package com.welvalia.ea.framework.portlet;

import com.welvalia.ea.framework.controller.GlicAction;
import com.welvalia.ea.framework.controller.GlicActionMapping;
import com.welvalia.ea.framework.controller.GlicForward;
import com.welvalia.ea.framework.controller.GlicRequestProcessor;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.resources.ResourceUtility;
import org.apache.struts.upload.MultipartRequestWrapper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Request processor for portlet mode: forwards and errors are recorded as
 * request attributes instead of being dispatched.
 */
public class EAFPortletRequestProcessor extends GlicRequestProcessor {

    /**
     * The view recorded whenever processError reports a failure, so the framework's view servlet
     * renders the errors.
     */
    private static final String viewServletName = "/servlet/ViewServlet";

    /**
     * Example: prefix "/app" and attribute "app/orders/list.do" become "/app/orders/list.do", then
     * "/orders/list.do", then "/orders/list". A null return means an error view was already
     * recorded.
     */
    protected String processPath(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Saves the incoming URL so later processing can refer to where the request came from.
        request.setAttribute("com.welvalia.ea.framework.globals.ORIGINATOR_URL", HttpUtils.getRequestURL(request).toString());

        // for portlets, a full char dispatcher string is used for servlet path
        // look for attribute to see if it exist
        String path = null;
        path = (String) request.getAttribute("com.welvalia.ea.framework.globals.SERVLET_PATH");
        if (path == null) {
            path = request.getServletPath();
        }

        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        String prefix = appConfig.getPrefix();
        // A path outside this module's prefix is not handled: the error view is recorded and null
        // stops processing.
        if (!path.startsWith(prefix)) {
            if (log.isErrorEnabled()) {
                log.error(getInternal().getMessage("processPath", request.getRequestURI()));
            }
            processError(request, "processPath", request.getRequestURI());
            return (null);
        }
        path = path.substring(prefix.length());

        int slash = path.lastIndexOf("/");
        int period = path.lastIndexOf(".");

        // The extension is stripped only when the last dot comes after the last slash, so
        // "/v1.2/list" keeps its dot.
        if ((period >= 0) && (period > slash)) {
            path = path.substring(0, period);
        }
        if (log.isDebugEnabled()) {
            log.debug("[EAFPortletRequestProcessor]: method :processPath : path :" + path);
        }
        return path;
    }

    /**
     * Wraps a single error, marked to be thrown as an exception, in a GlicErrors object under the
     * ERROR attribute. It then records the ViewServlet path as the view through doForward.
     */
    private void processError(HttpServletRequest request, String key, Object value) {

        GlicErrors errors = new GlicErrors();

        GlicError error = null;
        // For sendRedirect the error is built without the internal message resources, so it
        // carries only the key and the target URL.
        if (!key.equalsIgnoreCase("sendRedirect"))
            error = new GlicError(getInternal(), key, value); // include msg property only for internal errors
        else
            error = new GlicError(null, key, value);
        errors.add(null, error);
        errors.setState(GlicErrors.STATE_THROW_AS_EXCEPTION);
        request.setAttribute("com.welvalia.ea.framework.action.ERROR", errors);
        try {
            doForward(viewServletName, request, null);
        } catch (Exception e) {
        } // no response anyway
    }

    /**
     * No roles on the mapping means anyone may run it; holding any one of the listed roles grants
     * access. Otherwise a "notAuthorized" error is recorded and false stops processing.
     */
    protected boolean processRoles(HttpServletRequest request, HttpServletResponse response, GlicActionMapping mapping)
            throws IOException, ServletException {

        // Is this action protected by role requirements?
        String roles[] = mapping.getRoleNames();
        if ((roles == null) || (roles.length < 1)) {
            return (true);
        }

        // Check the current user against the list of required roles
        for (int i = 0; i < roles.length; i++) {
            if (request.isUserInRole(roles[i])) {
                if (log.isDebugEnabled()) {
                    log.debug(" User '" + request.getRemoteUser() + "' has role '" + roles[i]
                            + "', granting access");
                }
                return (true);
            }
        }

        // The current user is not authorized for this action
        if (log.isDebugEnabled()) {
            log.debug(" User '" + request.getRemoteUser() + "' does not have any"
                    + " required role, denying access");
        }
        processError(request, "notAuthorized", mapping.getPath());
        return (false);
    }

    /**
     * An exact path match is used first, then the first mapping flagged as unknown; if neither
     * exists a "processInvalid" error is recorded and null is returned. Any mapping found is also
     * stored on the request.
     */
    protected GlicActionMapping processMapping(HttpServletRequest request, HttpServletResponse response, String path)
            throws IOException {

        GlicActionMapping mapping = appConfig.findActionConfig(path);
        if (mapping != null) {
            if (log.isDebugEnabled()) {
                log.debug("[EAFPortletRequestProcessor]: method :processMapping : mapping found :" + mapping.getType());
            }
            request.setAttribute("com.welvalia.ea.framework.mapping.instance", mapping);
            return (mapping);
        }

        GlicActionMapping mappings[] = appConfig.findActionConfigs();
        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].getUnknown()) {
                mapping = mappings[i];
                request.setAttribute("com.welvalia.ea.framework.mapping.instance", mapping);
                return (mapping);
            }
        }

        if (log.isErrorEnabled()) {
            log.error(getInternal().getMessage("processInvalid", path));
        }

        processError(request, "processInvalid", path);
        return (null);
    }

    protected void processActionForward(HttpServletRequest request, HttpServletResponse response, GlicForward forward)
            throws IOException, ServletException {

        // A null forward means the action produced its own result, so no view is recorded.
        if (forward == null) {
            return;
        }

        String path = forward.getPath();

        // The portal cannot send a redirect, so the URL is resolved against the context and passed
        // on as a "sendRedirect" error. Example: context "/shop", prefix "/app" and path
        // "/done.jsp" give "/shop/app/done.jsp".
        if (forward.getRedirect()) {
            if (path.startsWith("/")) { // redirect never sent to portlets - Resolve path to context
                if (forward.getContextRelative() || path.startsWith("/servlet")) {
                    path = request.getContextPath() + path;
                } else {
                    path = request.getContextPath() + appConfig.getPrefix() + path;
                }
            }
            processError(request, "sendRedirect", path);
        } else {
            if (path.startsWith("/")) {
                // Module-relative paths get the prefix; context-relative forwards and "/servlet"
                // paths are kept as they are.
                if ((!forward.getContextRelative()) && (!path.startsWith("/servlet"))) {
                    path = appConfig.getPrefix() + path;
                }
            }
            if (request instanceof MultipartRequestWrapper) {
                // Unwraps a multipart upload wrapper so the attributes below are set on the
                // underlying request.
                request = ((MultipartRequestWrapper) request).getRequest();
            }
            request.setAttribute("com.welvalia.ea.framework.controller.GLIC_ACTION_FORWARD", forward);
            String fileName = forward.getFileName();
            request.setAttribute("com.welvalia.ea.framework.view.FILE_NAME", fileName);
            doForward(path, request, response);
        }
    }

    /**
     * Overridden to do nothing, so this processor does no content-type handling.
     */
    protected void processContent(HttpServletRequest request, HttpServletResponse response) {
    }

    /**
     * Overridden to do nothing, so this processor sets no no-cache headers.
     */
    protected void processNoCache(HttpServletRequest request, HttpServletResponse response) {
    }

    /**
     * Nothing is dispatched and the response may be null; EAFPortlet.doView later reads this
     * attribute to decide what to render.
     */
    protected void doForward(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // the view to render is recorded for the portlet instead of dispatching
        request.setAttribute("com.welvalia.ea.framework.globals.VIEW_SERVLET", uri);
    }

    protected void doInclude(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // Includes are handled like forwards, so the last path recorded is the one that gets
        // rendered.
        doForward(uri, request, response);
    }

    /**
     * Keeps one action instance per class name in the shared actions map. A cache hit returns
     * without locking, and creation and storage happen under the map's lock. Any Throwable during
     * creation is logged, recorded as an "actionCreate" error, and null is returned.
     */
    protected GlicAction processActionCreate(HttpServletRequest request, HttpServletResponse response,
            GlicActionMapping mapping) throws IOException {

        // Acquire the Action instance we will be using (if there is one)
        String className = mapping.getType();
        if (log.isDebugEnabled()) {
            log.debug(" Looking for Action instance for class " + className);
        }
        GlicAction instance = null;
        instance = (GlicAction) actions.get(className);
        if (instance != null) {
            if (log.isTraceEnabled()) {
                log.trace("  Returning existing Action instance");
            }
            return (instance);
        }

        // Create and return a new Action instance
        synchronized (actions) {

            if (log.isTraceEnabled()) {
                log.trace("  Creating new Action instance");
            }
            try {
                instance = (GlicAction) ResourceUtility.newInstance(className);
                instance.setServletContext(getServletContext());
                actions.put(className, instance);
            } catch (Throwable t) {
                if (log.isErrorEnabled()) {
                    log.error(getInternal().getMessage("actionCreate", mapping.getPath()), t);
                }
                processError(request, "actionCreate", mapping.getPath());
                return (null);
            }

            return (instance);
        }
    }
}
