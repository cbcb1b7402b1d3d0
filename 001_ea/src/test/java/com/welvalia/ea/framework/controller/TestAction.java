/*
 * Builds the result of each test request from the mapping's parameter, stores it in the request
 * under RESULT_DATA and forwards to success. The view then renders it by its kind: a string of XML
 * or HTML, or a byte stream. The save and fail kinds can throw a GlicException instead, which
 * skips both the result and the forward.
 */
package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;

import java.io.ByteArrayInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The test application's action; what it does is chosen by the mapping's parameter.
 */
public class TestAction extends GlicAction {

	public GlicForward execute(GlicActionMapping mapping, GlicForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// An unknown parameter leaves the result null but still forwards to success.
		String kind = mapping.getParameter();
		TestForm testForm = (TestForm) form;
		GlicMessageResources messages = (GlicMessageResources) request.getAttribute(GlicAction.MESSAGES_KEY);
		Object result = null;
		if (kind.equals("page")) {
			result = "<glicApplication><name>" + testForm.getName() + "</name></glicApplication>";
		} else if (kind.equals("save")) {
			if (testForm.getName() == null || testForm.getName().length() == 0) {
				GlicErrors errors = new GlicErrors();
				// STATE_PREVIOUS_PAGE asks for the page recorded under the request's page key to
				// be shown again, with this error on the name field.
				errors.setState(GlicErrors.STATE_PREVIOUS_PAGE);
				errors.add("name", new GlicError(messages, "error.name"));
				throw new GlicException(errors);
			}
			result = "<glicApplication><name>" + testForm.getName() + "</name></glicApplication>";
		} else if (kind.equals("fail")) {
			GlicErrors errors = new GlicErrors();
			// A null field makes this a general error, with no data as its message argument.
			errors.add(null, new GlicError(messages, "error.general", "no data"));
			throw new GlicException(errors);
		} else if (kind.equals("xml")) {
			result = "<glicApplication><row id=\"1\">apples</row><row id=\"2\">pears</row></glicApplication>";
		} else if (kind.equals("html")) {
			result = "<html><body><a href=\"next.do\">next</a><form action=\"save.do\"><input name=\"name\"/></form></body></html>";
		} else if (kind.equals("bytes")) {
			result = new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 });
		} else if (kind.equals("upload")) {
			// This attribute is set for an upload over the size limit, and then the form's file is
			// not used.
			if (request.getAttribute("com.welvalia.ea.framework.web.upload.MaxLengthExceeded") != null) {
				result = "<upload>too large</upload>";
			} else {
				result = "<upload name=\"" + testForm.getName() + "\" file=\"" + testForm.getFile().getFileName() + "\" size=\""
						+ testForm.getFile().getFileSize() + "\"/>";
			}
		} else if (kind.equals("messages")) {
			result = "<list app=\"" + mapping.getGlicApplicationConfig().getApplicationID() + "\">" + messages.getMessage("title") + "</list>";
		}
		request.setAttribute(GlicAction.RESULT_DATA, result);
		return mapping.findForward("success");
	}
}
