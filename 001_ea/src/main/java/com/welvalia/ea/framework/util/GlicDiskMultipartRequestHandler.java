/*
 * Parses multipart uploads to disk using the size limit and temporary folder of the controller
 * that handles the request. When no controller configuration can be found, it uses the Struts
 * handler's defaults and the JVM's temporary folder. handleRequest stores the configuration in a
 * field before parsing, and the overridden getters read that field during the parse.
 */
package com.welvalia.ea.framework.util;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicControllerConfig;
import com.welvalia.ea.framework.controller.GlicRequestProcessor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.CommonsMultipartRequestHandler;
import org.apache.struts.upload.MultipartRequestHandler;

/**
 * Parses multipart requests, keeping files on disk, with the size limit and temporary folder of
 * the controller configuration that processes the request.
 */
public class GlicDiskMultipartRequestHandler extends CommonsMultipartRequestHandler {

	/**
	 * The request attribute that tells the form population that the request was too large.
	 */
	public static final String MAX_LENGTH_EXCEEDED = "com.welvalia.ea.framework.web.upload.MaxLengthExceeded";

	private GlicControllerConfig controllerConfig;

	public void handleRequest(HttpServletRequest request) throws ServletException {
		// GlicRequestProcessor sets this attribute; without it, the controller of the application
		// configuration stored under the application attribute is used.
		controllerConfig = (GlicControllerConfig) request.getAttribute(GlicRequestProcessor.CONTROLLER_CONFIG);
		if (controllerConfig == null) {
			GlicApplicationConfig appConfig = (GlicApplicationConfig) request.getAttribute("com.welvalia.ea.framework.action.APPLICATION");
			controllerConfig = (appConfig == null) ? null : appConfig.getControllerConfig();
		}
		super.handleRequest(request);
		// The Struts flag for an oversized request is copied under this framework's own attribute
		// name.
		Object exceeded = request.getAttribute(MultipartRequestHandler.ATTRIBUTE_MAX_LENGTH_EXCEEDED);
		if (exceeded != null) {
			request.setAttribute(MAX_LENGTH_EXCEEDED, exceeded);
		}
	}

	protected long getSizeMax(ModuleConfig mc) {
		if (controllerConfig == null) {
			return DEFAULT_SIZE_MAX;
		}
		// A size such as 2M is converted to bytes, and an unreadable size gives DEFAULT_SIZE_MAX.
		return convertSizeToBytes(controllerConfig.getMaxFileSize(), DEFAULT_SIZE_MAX);
	}

	protected long getSizeThreshold(ModuleConfig mc) {
		return DEFAULT_SIZE_THRESHOLD;
	}

	protected String getRepositoryPath(ModuleConfig mc) {
		if (controllerConfig != null && controllerConfig.getTempDir() != null) {
			return controllerConfig.getTempDir();
		}
		// Used when no controller configuration or no temporary folder is set.
		return System.getProperty("java.io.tmpdir");
	}
}
