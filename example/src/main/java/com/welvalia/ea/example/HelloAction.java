/*
 * Builds the hello page's XML for the form's name, using texts from the message resources put in
 * the request. It forwards to "success", or throws a GlicException when the name is too long.
 */
package com.welvalia.ea.example;

import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.controller.GlicAction;
import com.welvalia.ea.framework.controller.GlicActionMapping;
import com.welvalia.ea.framework.controller.GlicForm;
import com.welvalia.ea.framework.controller.GlicForward;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.util.XMLUtility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Greets the user by the name in the form; a name that is too long is an error.
 */
public class HelloAction extends GlicAction {

	public GlicForward execute(GlicActionMapping mapping, GlicForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		GlicMessageResources messages = (GlicMessageResources) request.getAttribute(GlicAction.MESSAGES_KEY);
		String name = ((HelloForm) form).getName();
		// A null or blank name becomes "world". Trim is only used for this check, so a name kept
		// for the page keeps its spaces.
		if (name == null || name.trim().length() == 0) {
			name = "world";
		}
		// The untrimmed length is checked, so 38 letters with three spaces around them (41
		// characters) is rejected.
		if (name.length() > 40) {
			GlicErrors errors = new GlicErrors();
			// The error has a null key, so it is tied to no single field.
			errors.add(null, new GlicError(messages, "error.name"));
			throw new GlicException(errors);
		}
		// Each text is XML-encoded, so a name such as "<b>" cannot break the result document.
		request.setAttribute(GlicAction.RESULT_DATA, "<glicApplication><title>" + XMLUtility.encode(messages.getMessage("title"))
				+ "</title><greeting>" + XMLUtility.encode(messages.getMessage("greeting", name)) + "</greeting><name>"
				+ XMLUtility.encode(name) + "</name></glicApplication>");
		return mapping.findForward("success");
	}
}
