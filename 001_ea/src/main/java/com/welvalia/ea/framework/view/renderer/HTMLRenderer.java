package com.welvalia.ea.framework.view.renderer;

import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.util.XHTMLHelper;
import com.welvalia.ea.framework.util.XMLUtility;
import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.RenderFactory;
import com.welvalia.ea.framework.view.RendererBase;
import com.welvalia.ea.framework.view.ResponseProxy;
import com.welvalia.ea.framework.view.response.HTMLResponseSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.xml.serialize.Serializer;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLFormElement;

/**
 * Render DHTML output (XHTML 1.0 transitional)
 */
public class HTMLRenderer 
	extends RendererBase
	implements IRenderer {

	/**
	 * Attempt to render the response using the base render functionality
	 */
	protected void renderInternal(Object resultData, HttpServletRequest request, ResponseProxy response)
		throws ServletException, IOException {
			
		if (response.getContentType() == null) {
			response.setContentType(getDefaultContentType());
		}
		
		String htmlData = (String)resultData;

		/*
		 * Write the XHTML data directly without passing through the serializer.
		 */
		response.getWriter().write(htmlData); 		
		response.getWriter().flush(); 

		setHistoryData(htmlData, request);		
	}
	
	/**
	 * Get default content type. For XHTML, we most often leave the 
	 * contents handler alone when rendering and set the content type
	 * to 'text/html'. 
	 */	
	protected String getDefaultContentType() {
		return "text/html";
	}

	protected void postRender(HttpServletRequest request, ResponseProxy response) 
		throws ServletException, IOException {	
		
		// Set the context
		response.setContext(getContext());
		
		// Get the factory so we can finish writing the content
		Serializer serializer = RenderFactory.getSerializer(getApplicationConfig(request), response);
		
		// Processing for HTML serializer
		if (serializer instanceof HTMLResponseSerializer) {
		// Hand the request to the serializer
			((HTMLResponseSerializer)serializer).setRequest(request);
		} 
		
		try {			
			// Setup a temporary input stream from the response data
			// Re-parse the HTML content through the serializer
			ByteArrayInputStream bais = new ByteArrayInputStream(response.getData());
			// The buffered data was copied into the stream above, so the reset cannot lose it; the
			// serializer's output then replaces the original content.
			response.reset();
			// The raw HTML written by renderInternal is parsed again here, so it must hold up to
			// SAX parsing after the fact.
			XMLUtility.parseSAXHTML(serializer.asContentHandler(), bais);			
			bais.close();
		} catch (Exception e) {
			// Only the message is passed on; the stack trace is printed here because the
			// ServletException does not carry the cause.
			e.printStackTrace();
			throw new ServletException(e.getMessage());	
		}			
	}

	/**
	 * Dig into the JSP data received during the original POST and attempt to redisplay the application, with error decorations 
	 * if available.
	 * 
	 * @param errorDisplayHandler - error display handler object
	 * @param request - client request
	 * @param response - response proxy object
	 */
	protected void renderErrorInternal(
		ErrorDisplayHandler errorDisplayHandler,
		HttpServletRequest request,
		ResponseProxy response)
			throws ServletException, IOException {
				
		try{
			// The result data must be a byte array here, while renderInternal expects a String;
			// any other type fails the cast and ends in the catch below.
			String data = new String((byte[]) errorDisplayHandler.getResultData());
			
			// Set the content type
			response.setContentType(errorDisplayHandler.getContentType());
			
			// Parse DOM
			HTMLDocument resultDoc = XMLUtility.createXHTMLDOM(data);

			XHTMLHelper helper = new XHTMLHelper();

			// Setup Helper
			helper.init(resultDoc);

			// Get parameter Map for the request
			Map map = getParameterMap(request);

			// Get form that originated request
			HTMLFormElement form = helper.getForm(getOriginatorURL(request), map);

			// Setup page with fields from original request. Setup error messages
			helper.populateFormAndErrors(form, errorDisplayHandler, map);

			// Reset the content type
			response.setContentType(errorDisplayHandler.getContentType());			
			
			// Finally serialize the page and send it back through
			XMLUtility.serializeDOM(resultDoc, response.getWriter(), "html");
		} catch (Exception e) {
			// Errors are printed and swallowed, so a failed error page may leave a partial or
			// empty response with no exception raised.
			e.printStackTrace();
		}
	}
}
