/*
 * Wraps a multipart request and takes its parameters from a map stored as a request attribute when
 * one is present; the attribute is then removed, so it is used only once.
 */
package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.util.GlicMultipartRequestWrapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ViewMultipartRequestWrapper extends GlicMultipartRequestWrapper { 

	public ViewMultipartRequestWrapper(final HttpServletRequest request) {
	    super(request);
		Map m = (Map )request.getAttribute("com.welvalia.ea.framework.internals.REQUEST_PARAMETER_MAP");
		if(m != null) {
			this.parameters = m;
		}
		request.removeAttribute("com.welvalia.ea.framework.internals.REQUEST_PARAMETER_MAP");

	}
	

}
