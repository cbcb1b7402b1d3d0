/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

public abstract class PortletAdapter extends Portlet implements PortletSessionListener {

	public void login(PortletRequest request) throws PortletException {
	}

	public void logout(PortletSession session) throws PortletException {
	}

	/**
	 * Renders the portlet's markup in view mode; the portal calls it for each page it shows.
	 */
	public void doView(PortletRequest request, PortletResponse response) throws PortletException, IOException {
	}
}
