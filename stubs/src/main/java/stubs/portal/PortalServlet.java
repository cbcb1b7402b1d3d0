/*
 * Stand-in for the portal server (WebSphere Portal), which can't be had here: a servlet that hosts
 * one portlet in a web application and drives it through the portlet API the way a portal does.
 */
package stubs.portal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletApplicationSettings;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletPageListener;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.User;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

/**
 * Hosts the portlet class named by the init parameter "portletClass". The servlet's name and its
 * other init parameters are the portlet's config, and also its settings; the web application's
 * context parameters are the application settings. The portal user is the one the access
 * manager's proxy names in the iv-user header. Each request: login on a new session, beginPage,
 * actionPerformed when the request carries an action (a URI made by createURI), doView unless the
 * markup cached in the session is still valid, endPage; then the markup is the page.
 */
public class PortalServlet extends HttpServlet {

	public static final String ACTION = "portletAction";

	private static final String CACHE = "stubs.portal.MARKUP";

	private static final String USER = "stubs.portal.USER";

	private PortletAdapter portlet;

	private PortletContext portletContext;

	public void init() throws ServletException {
		portletContext = (PortletContext) Proxy.newProxyInstance(PortletContext.class.getClassLoader(), new Class[] { PortletContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("include")) {
							getServletContext().getRequestDispatcher((String) args[0]).include((ServletRequest) args[1], (ServletResponse) args[2]);
							return null;
						}
						try {
							// Methods that PortletContext declares itself, rather than taking from
							// ServletContext, are invoked on the servlet context here and fail
							// with IllegalArgumentException, where a portal would serve them; only
							// include is handled.
							return method.invoke(getServletContext(), args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
		try {
			portlet = (PortletAdapter) Class.forName(getInitParameter("portletClass"), true, Thread.currentThread().getContextClassLoader())
					.newInstance();
		} catch (Exception e) {
			throw new ServletException("Cannot create the portlet " + getInitParameter("portletClass"), e);
		}
		portlet.init(new PortalConfig());
	}

	public void destroy() {
		portlet.destroy();
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		boolean newSession = req.getSession(false) == null;
		final PortalRequest request = new PortalRequest(req);
		PortalResponse response = new PortalResponse(resp, req.getContextPath() + req.getServletPath());
		if (newSession) {
			portlet.login(request);
		}
		((PortletPageListener) portlet).beginPage(request, response);
		final String action = req.getParameter(ACTION);
		if (action != null) {
			((ActionListener) portlet).actionPerformed(new ActionEvent() {
				public String getActionString() {
					return action;
				}

				public PortletRequest getRequest() {
					return request;
				}
			});
		}
		String markup = (String) req.getSession().getAttribute(CACHE);
		if (action != null || markup == null) {
			portlet.doView(request, response);
			markup = response.getMarkup();
			req.getSession().setAttribute(CACHE, markup);
		}
		((PortletPageListener) portlet).endPage(request, response);
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write(markup);
	}

	private class PortalConfig implements PortletConfig {

		public PortletContext getContext() {
			return portletContext;
		}

		public ServletContext getServletContext() {
			return portletContext;
		}

		public String getServletName() {
			return PortalServlet.this.getServletName();
		}

		public String getInitParameter(String name) {
			return PortalServlet.this.getInitParameter(name);
		}

		public Enumeration getInitParameterNames() {
			return PortalServlet.this.getInitParameterNames();
		}
	}

	private class PortalRequest extends HttpServletRequestWrapper implements PortletRequest {

		PortalRequest(HttpServletRequest request) {
			super(request);
		}

		/**
		 * The user named in the iv-user header, kept in the session with its attributes; null
		 * when the request names none.
		 */
		public User getUser() {
			String userID = getHeader("iv-user");
			if (userID == null) {
				return null;
			}
			PortalUser user = (PortalUser) getSession().getAttribute(USER);
			if (user == null || !user.getUserID().equals(userID)) {
				user = new PortalUser(userID);
				getSession().setAttribute(USER, user);
			}
			return user;
		}

		public PortletSettings getPortletSettings() {
			return new PortletSettings() {
				public Object getAttribute(String name) {
					return PortalServlet.this.getInitParameter(name);
				}

				public PortletApplicationSettings getApplicationSettings() {
					return new PortletApplicationSettings() {
						public Object getAttribute(String name) {
							return PortalServlet.this.getServletContext().getInitParameter(name);
						}
					};
				}
			};
		}

		public void invalidateCache() {
			getSession().removeAttribute(CACHE);
		}
	}

	private static class PortalUser implements User {

		private String userID;

		private Map attributes = new HashMap();

		PortalUser(String userID) {
			this.userID = userID;
		}

		public String getUserID() {
			return userID;
		}

		public synchronized Object getAttribute(String name) {
			return attributes.get(name);
		}

		public synchronized void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}
	}

	/**
	 * Collects the portlet's markup instead of sending it.
	 */
	private static class PortalResponse extends HttpServletResponseWrapper implements PortletResponse {

		private String portalURL;

		private ByteArrayOutputStream markup = new ByteArrayOutputStream();

		private PrintWriter writer;

		PortalResponse(HttpServletResponse response, String portalURL) {
			super(response);
			this.portalURL = portalURL;
		}

		public ServletOutputStream getOutputStream() {
			return new ServletOutputStream() {
				public void write(int b) {
					markup.write(b);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener listener) {
				}
			};
		}

		public PrintWriter getWriter() throws UnsupportedEncodingException {
			if (writer == null) {
				writer = new PrintWriter(new OutputStreamWriter(markup, "UTF-8"));
			}
			return writer;
		}

		public void flushBuffer() {
			if (writer != null) {
				writer.flush();
			}
		}

		String getMarkup() throws UnsupportedEncodingException {
			flushBuffer();
			return markup.toString("UTF-8");
		}

		public PortletURI createURI() {
			return new PortalURI(portalURL);
		}
	}

	/**
	 * A URI back to the portal page, carrying the action and the parameters added to it.
	 */
	private static class PortalURI implements PortletURI {

		private String portalURL;

		private StringBuffer query = new StringBuffer();

		PortalURI(String portalURL) {
			this.portalURL = portalURL;
		}

		public void addParameter(String name, String value) {
			try {
				query.append(query.length() > 0 ? "&" : "?").append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		public void addAction(String actionString) {
			addParameter(ACTION, actionString);
		}

		public String toString() {
			return portalURL + query;
		}
	}
}
