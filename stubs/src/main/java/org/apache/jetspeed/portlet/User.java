/*
 * Stand-in for the IBM portlet API (org.apache.jetspeed.portlet), which can't be had here: the
 * members the portlet classes use. The portal implements the interfaces.
 */
package org.apache.jetspeed.portlet;

public interface User {

	public String getUserID();

	public Object getAttribute(String name);

	public void setAttribute(String name, Object value);
}
