package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.controller.GlicForward;

import org.apache.struts.config.ExceptionConfig;

/**
 * An exception element: the handler (GlicExceptionHandler unless named) and the forward to the
 * view that shows the errors.
 */
public class GlicExceptionConfig extends ExceptionConfig {

	private GlicForward forward;

	public GlicExceptionConfig() {
		super();
		// Set in the constructor, before the element's attributes are applied, so a handler
		// attribute replaces this default.
		handler = "com.welvalia.ea.framework.controller.GlicExceptionHandler";
	}

	public GlicForward getForward() {
		return forward;
	}

	public void setForward(GlicForward forward) {
		// After freeze the forward can no longer change.
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		this.forward = forward;
	}
}
