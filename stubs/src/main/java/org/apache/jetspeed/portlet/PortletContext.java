/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

import javax.servlet.ServletContext;

public interface PortletContext extends ServletContext {

	public void include(String path, PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
