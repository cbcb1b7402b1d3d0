package com.welvalia.ea.example;

import com.welvalia.ea.framework.portlet.EAFPortlet;

import java.util.HashMap;

/**
 * The example's portlet: the hello page of the sub-application /portlet inside a portal.
 */
public class HelloPortlet extends EAFPortlet {

	/**
	 * Registers nothing in the user context.
	 */
	public void register(HashMap userContext) {
	}
}
