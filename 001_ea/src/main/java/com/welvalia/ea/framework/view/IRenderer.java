package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.error.ErrorDisplayHandler;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Contract for view renderers. The factory sets the servlet context before render or renderError
 * is called.
 */
public interface IRenderer {

	public void setContext(ServletContext context);
	
	/** 
	 * Renders the output to the Response 
	 */
	public void render(Object resultData, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException ;
	

	/**
	 * Renders the error information and sent to the Presentation or View Layer
	 */
	public void renderError(ErrorDisplayHandler errorDisplayHandler, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException ;

}
