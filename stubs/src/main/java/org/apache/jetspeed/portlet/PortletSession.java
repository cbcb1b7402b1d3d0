/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpSession;

public interface PortletSession extends HttpSession {
}
