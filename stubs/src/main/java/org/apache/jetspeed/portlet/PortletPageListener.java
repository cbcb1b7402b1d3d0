/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

public interface PortletPageListener {

	public void beginPage(PortletRequest request, PortletResponse response) throws PortletException, IOException;

	public void endPage(PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
