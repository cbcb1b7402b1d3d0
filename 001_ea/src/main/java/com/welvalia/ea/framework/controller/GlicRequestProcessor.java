/*
 * Each request passes through the steps in process in a fixed order. A step that rejects the
 * request sends an HTTP error and returns null or false, and process then stops. init must run
 * first, because the steps read appConfig and controllerConfig. The actions map is shared by all
 * requests and locked on itself, so each action class gets a single instance. Steps pass data on
 * through request attributes: the controller configuration, which GlicDiskMultipartRequestHandler
 * reads for its size limit and temporary folder, then the mapping, the action, the forward and its
 * file name.
 */
package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicControllerConfig;
import com.welvalia.ea.framework.config.GlicExceptionConfig;
import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.config.WebApplicationConfig;
import com.welvalia.ea.framework.resources.ResourceUtility;
import com.welvalia.ea.framework.util.GlicMultipartRequestWrapper;
import com.welvalia.ea.framework.util.Globals;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * Processes a request of an application, in the order of the Struts request processor: it finds
 * the action mapping of the request path, checks the roles, creates and populates the form bean,
 * runs the action (or the exception handler when the action throws) and forwards to the view
 * that the action's forward names.
 */
public class GlicRequestProcessor {

	/**
	 * Request attribute holding the controller configuration that processes the request.
	 */
	public static final String CONTROLLER_CONFIG = "com.welvalia.ea.framework.globals.CONTROLLER_CONFIG";

	protected transient Log log = LogFactory.getLog(GlicRequestProcessor.class);

	/**
	 * The action instances, by class name.
	 */
	protected HashMap actions = new HashMap();

	protected GlicApplicationConfig appConfig = null;

	protected GlicControllerConfig controllerConfig = null;

	/**
	 * Only stores the two configurations; every later request reads them.
	 */
	public void init(GlicControllerConfig controllerConfig, GlicApplicationConfig appConfig) throws ServletException {
		this.controllerConfig = controllerConfig;
		this.appConfig = appConfig;
	}

	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// The request is wrapped first, so every later step, including form population, works on
		// the wrapper.
		request = processMultipart(request);
		// Set before any parsing, so a multipart handler working on this request can find the
		// controller's settings.
		request.setAttribute(CONTROLLER_CONFIG, controllerConfig);
		String path = processPath(request, response);
		// processPath has already sent 400 Bad Request.
		if (path == null) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("Processing a '" + request.getMethod() + "' for path '" + path + "'");
		}
		// These three steps only set the session locale and response headers, and none of them can
		// stop the request.
		processLocale(request, response);
		processContent(request, response);
		processNoCache(request, response);
		GlicActionMapping mapping = processMapping(request, response, path);
		// processMapping has already sent 404.
		if (mapping == null) {
			return;
		}
		if (!processRoles(request, response, mapping)) {
			return;
		}
		// form is null when the mapping names no form bean or its configuration is missing, and
		// processPopulate then does nothing.
		GlicForm form = processActionForm(request, response, mapping);
		processPopulate(request, response, form, mapping);
		GlicAction action = processActionCreate(request, response, mapping);
		if (action == null) {
			return;
		}
		GlicForward forward = null;
		// Any exception from the action goes to processException, which either returns the
		// handler's forward or throws.
		try {
			forward = action.execute(mapping, form, request, response);
		} catch (Exception e) {
			forward = processException(request, response, e, form, mapping);
		}
		// Set whether execute returned or threw, so the view can reach the action.
		request.setAttribute(Globals.GLIC_ACTION, action);
		if (request instanceof GlicMultipartRequestWrapper) {
			request.setAttribute(GlicMultipartRequestWrapper.PARAMETER_MAP, ((GlicMultipartRequestWrapper) request).getParameterMap());
		}
		// A null forward, from the action or from the handler, ends the request with whatever the
		// action wrote.
		processActionForward(request, response, forward);
	}

	/**
	 * Prefers the internal messages kept in the servlet context and falls back to Internals when
	 * there is no context or no such attribute; the error texts of the steps come from here.
	 */
	protected GlicMessageResources getInternal() {
		GlicMessageResources internal = null;
		if (getServletContext() != null) {
			internal = (GlicMessageResources) getServletContext().getAttribute(GlicAction.INTERNAL_MESSAGES_KEY);
		}
		if (internal == null) {
			internal = (GlicMessageResources) Internals.getInternalResources();
		}
		return internal;
	}

	protected ServletContext getServletContext() {
		// Only a WebApplicationConfig has a servlet context; otherwise null is returned, and
		// actions receive that null.
		if (appConfig instanceof WebApplicationConfig) {
			return ((WebApplicationConfig) appConfig).getServletContext();
		}
		return null;
	}

	/**
	 * Wraps a multipart POST so that its fields can be read as parameters once parsed.
	 */
	protected HttpServletRequest processMultipart(HttpServletRequest request) {
		// Only POST bodies are parsed, so a GET with a multipart content type passes through
		// unchanged.
		if (!"POST".equalsIgnoreCase(request.getMethod())) {
			return request;
		}
		String contentType = request.getContentType();
		// startsWith lets the boundary parameter that follows the media type still match; the
		// comparison is case sensitive.
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			return new GlicMultipartRequestWrapper(request);
		}
		return request;
	}

	/**
	 * The path of the action: the servlet path without the application prefix and extension.
	 */
	protected String processPath(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Recorded before any check, so the full URL is available even when the path is rejected.
		request.setAttribute(Globals.ORIGINATOR_URL, request.getRequestURL().toString());
		String path = request.getPathInfo();
		// With a prefix mapping, the container gives the action path as path info, and it is used
		// as is.
		if (path != null && path.length() > 0) {
			return path;
		}
		path = request.getServletPath();
		String prefix = appConfig.getPrefix();
		// A servlet path outside the application's prefix gets 400 Bad Request and a null return.
		if (!path.startsWith(prefix)) {
			String msg = getInternal().getMessage("processPath", request.getRequestURI());
			log.error(msg);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
			return null;
		}
		// With prefix /claims and servlet path /claims/edit/save.do, this leaves /edit/save.do,
		// and the check below then drops .do to give /edit/save.
		path = path.substring(prefix.length());
		int slash = path.lastIndexOf("/");
		int period = path.lastIndexOf(".");
		// Only a period after the last slash starts an extension: in /v1.2/list the period comes
		// before the slash, so the path stays whole.
		if ((period >= 0) && (period > slash)) {
			path = path.substring(0, period);
		}
		return path;
	}

	protected void processLocale(HttpServletRequest request, HttpServletResponse response) {
		if (!controllerConfig.getLocale()) {
			return;
		}
		HttpSession session = request.getSession();
		// Only the first locale the client sends is stored, and later requests in the same session
		// don't replace it; getSession creates a session if there is none.
		if (session.getAttribute(GlicAction.LOCALE_KEY) == null && request.getLocale() != null) {
			session.setAttribute(GlicAction.LOCALE_KEY, request.getLocale());
		}
	}

	protected void processContent(HttpServletRequest request, HttpServletResponse response) {
		String contentType = controllerConfig.getContentType();
		// A null content type leaves the response's type for the view to set.
		if (contentType != null) {
			response.setContentType(contentType);
		}
	}

	protected void processNoCache(HttpServletRequest request, HttpServletResponse response) {
		if (controllerConfig.getNocache()) {
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache,no-store,max-age=0");
			// An Expires value of 1 is one millisecond after the epoch, a date that is always
			// past.
			response.setDateHeader("Expires", 1);
		}
	}

	/**
	 * The mapping of the path, or else the mapping marked unknown.
	 */
	protected GlicActionMapping processMapping(HttpServletRequest request, HttpServletResponse response, String path)
			throws IOException {
		GlicActionMapping mapping = appConfig.findActionConfig(path);
		if (mapping == null) {
			GlicActionMapping mappings[] = appConfig.findActionConfigs();
			// With no exact match, the first mapping flagged unknown serves as a catch-all, and
			// the loop stops at it.
			for (int i = 0; i < mappings.length && mapping == null; i++) {
				if (mappings[i].getUnknown()) {
					mapping = mappings[i];
				}
			}
		}
		if (mapping != null) {
			request.setAttribute(GlicAction.MAPPING_KEY, mapping);
			return mapping;
		}
		String msg = getInternal().getMessage("processInvalid", path);
		log.error(msg);
		// Neither an exact match nor an unknown mapping exists, so 404 is sent.
		response.sendError(HttpServletResponse.SC_NOT_FOUND, msg);
		return null;
	}

	/**
	 * Whether the user holds one of the roles the mapping names (any user when it names none).
	 */
	protected boolean processRoles(HttpServletRequest request, HttpServletResponse response, GlicActionMapping mapping)
			throws IOException, ServletException {
		String roles[] = mapping.getRoleNames();
		// A mapping without roles is open to every user, signed in or not.
		if ((roles == null) || (roles.length < 1)) {
			return true;
		}
		for (int i = 0; i < roles.length; i++) {
			// Holding any one of the named roles is enough.
			if (request.isUserInRole(roles[i])) {
				return true;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug(" User '" + request.getRemoteUser() + "' does not have any required role, denying access");
		}
		response.sendError(HttpServletResponse.SC_FORBIDDEN, getInternal().getMessage("notAuthorized", mapping.getPath()));
		return false;
	}

	/**
	 * The form bean the mapping names, kept in its scope (request or session).
	 */
	protected GlicForm processActionForm(HttpServletRequest request, HttpServletResponse response, GlicActionMapping mapping)
			throws ServletException {
		String name = mapping.getName();
		if (name == null) {
			return null;
		}
		FormBeanConfig config = appConfig.findFormBeanConfig(name);
		if (config == null) {
			// A name with no form bean configuration is only logged, and the action then runs with
			// a null form.
			log.warn("No form bean " + name + " for the action " + mapping.getPath());
			return null;
		}
		String attribute = mapping.getAttribute();
		boolean session = "session".equals(mapping.getScope());
		// Any scope other than session is treated as request scope.
		Object form = session ? request.getSession().getAttribute(attribute) : request.getAttribute(attribute);
		try {
			// A missing object, or one of another class, is replaced by a new instance; a session
			// form of the right class is reused and keeps its values from earlier requests.
			if (form == null || !ResourceUtility.loadClass(config.getType()).isInstance(form)) {
				form = ResourceUtility.newInstance(config.getType());
			}
		} catch (Exception e) {
			throw new ServletException("Cannot create the form bean " + name, e);
		}
		// The form is stored back even when it was reused, so a new instance replaces the old one
		// in the same scope.
		if (session) {
			request.getSession().setAttribute(attribute, form);
		} else {
			request.setAttribute(attribute, form);
		}
		// The cast throws ClassCastException when the configured type isn't a GlicForm.
		return (GlicForm) form;
	}

	protected void processPopulate(HttpServletRequest request, HttpServletResponse response, GlicForm form,
			GlicActionMapping mapping) throws ServletException {
		if (form == null) {
			return;
		}
		// reset runs before population, so the form can clear its values before the request's
		// parameters are copied in.
		form.reset(mapping, request);
		if (mapping.getMultipartClass() != null) {
			request.setAttribute(GlicAction.MULTIPART_KEY, mapping.getMultipartClass());
		}
		ResourceUtility.populate(form, mapping.getPrefix(), mapping.getSuffix(), request);
	}

	/**
	 * The action instance of the mapping's type, created once and kept.
	 */
	protected GlicAction processActionCreate(HttpServletRequest request, HttpServletResponse response,
			GlicActionMapping mapping) throws IOException {
		// The cache is keyed by class name, so mappings of the same action type share one
		// instance, and that instance serves concurrent requests.
		String className = mapping.getType();
		// Lookup and creation hold one lock, so two first requests can't create two instances.
		synchronized (actions) {
			GlicAction instance = (GlicAction) actions.get(className);
			if (instance != null) {
				return instance;
			}
			try {
				instance = (GlicAction) ResourceUtility.newInstance(className);
				// The instance is stored only after its context is set; if creation or
				// setServletContext throws, nothing is stored and the next request tries again.
				instance.setServletContext(getServletContext());
				actions.put(className, instance);
			} catch (Throwable t) {
				String msg = getInternal().getMessage("actionCreate", mapping.getPath());
				log.error(msg, t);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
				return null;
			}
			return instance;
		}
	}

	/**
	 * Hands the exception to the handler of its exception configuration; without one it is
	 * thrown on.
	 */
	protected GlicForward processException(HttpServletRequest request, HttpServletResponse response, Exception exception,
			GlicForm form, GlicActionMapping mapping) throws IOException, ServletException {
		// Looked up by the exception's class and then its superclasses, in the action first and
		// then in the application.
		GlicExceptionConfig config = (GlicExceptionConfig) mapping.findException(exception.getClass());
		// With no configuration, an IOException or ServletException is rethrown as it is and
		// anything else is wrapped in a ServletException.
		if (config == null) {
			log.warn("Unhandled exception", exception);
			if (exception instanceof IOException) {
				throw (IOException) exception;
			} else if (exception instanceof ServletException) {
				throw (ServletException) exception;
			}
			throw new ServletException(exception);
		}
		try {
			// A new handler is made for each exception, of the class the configuration names.
			GlicExceptionHandler handler = (GlicExceptionHandler) ResourceUtility.newInstance(config.getHandler());
			return handler.execute(exception, config, mapping, form, request, response);
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Redirects to, or forwards to, the forward's path; a path is under the application prefix
	 * unless the forward is context relative or the path starts with /servlet.
	 */
	protected void processActionForward(HttpServletRequest request, HttpServletResponse response, GlicForward forward)
			throws IOException, ServletException {
		if (forward == null) {
			return;
		}
		String path = forward.getPath();
		// With prefix /claims, /list.jsp becomes /claims/list.jsp; a context-relative forward, a
		// /servlet path or a relative path is left as it is.
		if (path.startsWith("/") && !forward.getContextRelative() && !path.startsWith("/servlet")) {
			path = appConfig.getPrefix() + path;
		}
		if (forward.getRedirect()) {
			// A redirect goes through the browser, so the context path is added to absolute paths;
			// the request attributes don't reach the next request.
			if (path.startsWith("/")) {
				path = request.getContextPath() + path;
			}
			response.sendRedirect(response.encodeRedirectURL(path));
			return;
		}
		if (request instanceof MultipartRequestWrapper) {
			// Forwarding uses the original request that a Struts MultipartRequestWrapper wraps.
			request = ((MultipartRequestWrapper) request).getRequest();
		}
		// Set on the request that is forwarded, so the view can read the forward and its file
		// name.
		request.setAttribute(GlicAction.GLIC_ACTION_FORWARD, forward);
		if (forward.getFileName() != null) {
			request.setAttribute(GlicAction.FILE_NAME, forward.getFileName());
		}
		doForward(path, request, response);
	}

	protected void doForward(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// The path given to the dispatcher is relative to the context root, which is why the
		// prefix was added and the context path was not.
		RequestDispatcher rd = getServletContext().getRequestDispatcher(uri);
		if (rd == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, getInternal().getMessage("requestDispatcher", uri));
			return;
		}
		rd.forward(request, response);
	}

	protected void doInclude(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Works like doForward but includes the target's output and then returns here.
		RequestDispatcher rd = getServletContext().getRequestDispatcher(uri);
		if (rd == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, getInternal().getMessage("requestDispatcher", uri));
			return;
		}
		rd.include(request, response);
	}
}
