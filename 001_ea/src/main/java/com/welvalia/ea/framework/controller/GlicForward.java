package com.welvalia.ea.framework.controller;

import org.apache.struts.action.ActionForward;

/**
 * A forward that also names the view file to render, its content type and the forward's type
 * (such as ERROR).
 */
public class GlicForward extends ActionForward {

	private String fileName;
	private String contentType;
	/**
	 * Matched exactly, case included, by GlicActionMapping.findForwardType.
	 */
	private String type;

	public GlicForward() {
		super();
	}

	public GlicForward(String path) {
		super(path);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		// After freeze these setters throw, so the values read from configuration stay as they
		// are.
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		this.fileName = fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		this.contentType = contentType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		this.type = type;
	}
}
