package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.util.History;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class RendererBase implements IRenderer{

	/** 
	 * Initialisation hook for subclasses; does nothing by default.
	 * @param config
	 * @param request
	 * @param contentType
	 * @param fileName
	 */
	public void init(GlicApplicationConfig config, HttpServletRequest request, String contentType, String fileName) {
		
	}	
	

	/** 
	 * This method returns the view path of the File Name set on the request,
	 * resolved for the requesting User Agent.
	 * @param request
	 * @return
	 */
	protected String getFilePath(HttpServletRequest request) {
		// Returns null when no file name is set. The application config attribute must be present
		// whenever a file name is set.
		String fileName = (String )request.getAttribute("com.welvalia.ea.framework.view.FILE_NAME");
		String filePath = null;
		if(fileName != null && fileName.length() > 0) {
			GlicApplicationConfig config = (GlicApplicationConfig )request.getAttribute("com.welvalia.ea.framework.action.APPLICATION");
			// The path is resolved per user agent, so different browsers can get different view
			// files.
			filePath = config.getViewsConfig().buildRelativePath(request.getHeader("user-agent"),fileName);
		}
		
		return filePath;
	}
	
	/**
	 * @param request
	 * @return
	 */
	protected GlicApplicationConfig getApplicationConfig(HttpServletRequest request) {
		return (GlicApplicationConfig )request.getAttribute("com.welvalia.ea.framework.action.APPLICATION");
	}
	
	/**
	 * @param resultData
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public final void render(Object resultData, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException {
		
		// Fixed order: the output is rendered, then postRender runs, then the history records the
		// final content type and length. Because render is final, subclasses cannot change this
		// order.
		renderInternal(resultData, request, response);
		postRender(request, response);
		// Update the History Data.
		updateHistory(request, response);
	}
	
	/**
	 * Sets the History data
	 * @param historyData
	 * @param request
	 */
	protected void setHistoryData(Object historyData, HttpServletRequest request) {
		if(historyData != null) {
			request.setAttribute("com.welvalia.ea.framework.globals.HISTORY_DATA", historyData);
		}
	}
	
	/**
	 * Unlike render, errors neither update the history nor call postRenderError.
	 */
	public final void renderError(ErrorDisplayHandler errorDisplayHandler, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException {
		renderErrorInternal(errorDisplayHandler, request, response);
	}
	
	/**
	 * @param resultData
	 * @param request
	 * @param response
	 */
	protected abstract void renderInternal(Object resultData, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException;
	
	/**
	 * @param request
	 * @param response
	 */
	protected void postRender(HttpServletRequest request, ResponseProxy response) throws ServletException, IOException{
	}


	/** 
	 * Renders the Error data
	 * @param errorDisplayHandler
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected abstract void renderErrorInternal(ErrorDisplayHandler errorDisplayHandler, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException;

	/**
	 * @param output
	 * @param request
	 * @param response
	 */
	protected void postRenderError(Object output, HttpServletRequest request, ResponseProxy response) throws ServletException, IOException{
	}
	
	/**
	 * @param request
	 * @param responseProxy
	 */
	protected final void updateHistory(HttpServletRequest request, ResponseProxy responseProxy) {
		// The content type and length come from the proxy after rendering, so anything set in
		// renderInternal or postRender is recorded.
		History history = History.getHistory(request);
		if(history != null) {
			history.setContentType(responseProxy.getContentType());
			history.setContentLength(responseProxy.getContentLength());
			// Set the File name from the Request.
			String fileName = (String )request.getAttribute("com.welvalia.ea.framework.view.FILE_NAME");
			if(fileName != null) {
				history.setFileName(fileName);
			}
		// Set the History data from the Request.
            final Object historyData = request.getAttribute("com.welvalia.ea.framework.globals.HISTORY_DATA");
            // History data is only ever added, never cleared, so a null value leaves the previous
            // data in place.
            if (historyData != null) {
                history.setData(historyData);
            }
		}
		
	}
	
	/**
	 * @return
	 * @throws MalformedURLException
	 */
	protected URL getOriginatorURL(HttpServletRequest request) throws MalformedURLException{
		String urlString = (String )request.getAttribute("com.welvalia.ea.framework.globals.ORIGINATOR_URL");
		// Throws MalformedURLException when the attribute is null or not a valid URL.
		return new URL(urlString);
	}
	
	/**
	 * Returns the renderer's default content type; null by default.
	 * 
	 * @return
	 */
	protected String getDefaultContentType() {
		return null;
	}
	
	/** 
	 * Copies the request parameters into a map of parameter name to value array.
	 * 
	 * @param request
	 * @return Map containing the Parameter map
	 */
	protected Map getParameterMap(HttpServletRequest request) {
   		HashMap map = new HashMap();
   		Enumeration en = request.getParameterNames();
   		while(en.hasMoreElements()) {
   			String paramName = (String )en.nextElement();
   			String[] vals = request.getParameterValues(paramName);
   			// Each name maps to its full value array, so parameters that repeat keep all their
   			// values.
   			map.put(paramName, vals);
   		}

   		return map;
   		
	}

	/**
	 * Servlet Context 
	 */
	private ServletContext context;
	
	protected ServletContext getContext() {
		return context;
	}

	public void setContext(ServletContext context) {
		this.context = context;
	}
	
}
