package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.controller.EAFrameworkWeb;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet actually responsible for rendering output to User Agent (Browser, etc)
 * The view servlet is completely independant of Struts, Portal, etc.
 * 
 */
public class ViewServlet extends HttpServlet {

	/**
	 * Reference to EA Framework
	 */
	private EAFrameworkWeb framework;

	/**
	 * Constructor
	 */
	public ViewServlet() {
		// The framework is built once per servlet instance, so every request handled by this
		// servlet shares it.
		framework = new EAFrameworkWeb(this);
	}

	/**
	 * Initialize Servlet
	 */
	public void init() throws ServletException {
	}

	/**
	 * Process POST Request
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST and GET take the same path; the HTTP method makes no difference to what is
		// rendered.
		framework.processView(request, response, getServletContext());
	}

	/**
	 * Process GET Request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		framework.processView(request, response, getServletContext());
	}
}
