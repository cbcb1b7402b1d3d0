package com.welvalia.ea.framework.controller;

import org.apache.struts.action.ActionForm;

/**
 * Base of the form beans that the controller populates from the request parameters.
 */
public class GlicForm extends ActionForm {

}
