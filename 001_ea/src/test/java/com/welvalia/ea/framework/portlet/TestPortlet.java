package com.welvalia.ea.framework.portlet;

import java.util.HashMap;

/**
 * The test application's portlet.
 */
public class TestPortlet extends EAFPortlet {

	/**
	 * Does nothing; these tests need nothing registered in the user context.
	 */
	public void register(HashMap userContext) {
	}
}
