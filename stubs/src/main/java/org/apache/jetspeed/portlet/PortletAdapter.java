/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

public abstract class PortletAdapter extends Portlet implements PortletSessionListener {

	public void login(PortletRequest request) throws PortletException {
	}

	public void logout(PortletSession session) throws PortletException {
	}
}
