/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServlet;

/**
 * A portlet is a servlet that the portal drives through its PortletConfig.
 */
public abstract class Portlet extends HttpServlet {

	private PortletConfig portletConfig;

	public void init(PortletConfig config) throws UnavailableException {
		portletConfig = config;
		try {
			init((javax.servlet.ServletConfig) config);
		} catch (javax.servlet.ServletException e) {
			throw new UnavailableException(e.getMessage());
		}
	}

	public PortletConfig getPortletConfig() {
		return portletConfig;
	}
}
