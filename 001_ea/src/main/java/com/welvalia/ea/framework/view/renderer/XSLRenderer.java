package com.welvalia.ea.framework.view.renderer;

import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.util.XMLUtility;
import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.RenderFactory;
import com.welvalia.ea.framework.view.RendererBase;
import com.welvalia.ea.framework.view.ResponseProxy;
import com.welvalia.ea.framework.view.response.HTMLResponseSerializer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serialize.Serializer;
import org.w3c.dom.Document;

/**
 * Render XSL (known as a stylesheet)
 */
public class XSLRenderer
	extends RendererBase
	implements IRenderer {

	/**
	 * Default starter XML
	 */
	protected final static String XML_DATA =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><glicApplication></glicApplication>";
		
    protected static transient Log log = LogFactory.getLog(XSLRenderer.class.getName());

	/**
	 * Constructor
	 */
	public XSLRenderer() {
		super();
	}

	/**
	 * Attempt to render the response using the base render functionality
	 * 
	 * @param resultData
	 *            - XML result data from the command
	 * @param request
	 *            - servlet request
	 * @param response
	 *            - response proxy
	 */
	protected void renderInternal(Object resultData, HttpServletRequest request, ResponseProxy response)
		throws ServletException, IOException {
		if (response.getContentType() == null) {
			response.setContentType(getDefaultContentType());
		}
		
		// Get paramData
		Object paramData = request.getAttribute("com.welvalia.ea.framework.controller.PARAM_DATA");		

		String xmlData = (String) resultData;

		// If result data is null, seed with with sample.
		if (xmlData == null) {
			xmlData = XML_DATA;
		}

		try {
			// Setup output
			Serializer serializer = RenderFactory.getSerializer(getApplicationConfig(request), response);			

			// With no serializer the transform writes straight to the output stream; otherwise
			// output goes through the serializer's handler.
			if (serializer == null) {
				if (log.isDebugEnabled()) {
					log.debug("Serializer is null");
				}
				if (paramData != null) { 
					XMLUtility.transformXMLUsingXSLT(xmlData, paramData, getContext().getResource(getFilePath(request)), response.getOutputStream());
				} else {
					XMLUtility.transformXMLUsingXSLT(xmlData, getContext().getResource(getFilePath(request)), response.getOutputStream());					
				}
			} else {
								
				// Set the context
				response.setContext(getContext());
		
				// Only the HTML serializer is handled; other serializer types produce no output.
				if (serializer instanceof HTMLResponseSerializer) {
					
					HTMLResponseSerializer htmlSerializer = (HTMLResponseSerializer) serializer;
					
					// Hand the request to the serializer
					htmlSerializer.setRequest(request);

					// Use the serializer's content handler for the transformed stream
					if (log.isDebugEnabled()) {
						log.debug("FilePath: " + getFilePath(request));
					}
					if (paramData != null) { 						
						XMLUtility.transformXMLUsingXSLT(xmlData, paramData, getContext().getResource(getFilePath(request)), htmlSerializer);	
					} else {
						XMLUtility.transformXMLUsingXSLT(xmlData, getContext().getResource(getFilePath(request)), htmlSerializer);
					}
				}
			}

			setHistoryData(xmlData, request);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * Empty so the base class does not post-process the already transformed output.
	 */
	protected void postRender(HttpServletRequest request, ResponseProxy response) 
		throws ServletException, IOException {	
	}
	/**
	 * Get default content type. For XSL, we most often leave the contents
	 * handler alone when rendering and set the content type to 'text/html'.
	 */
	protected String getDefaultContentType() {
		return "text/html";
	}

	/**
	 * Render the result data merged with error messages through the stylesheet
	 * 
	 * @param errorDisplayHandler
	 *            - error display handler object
	 * @param request
	 *            - client request
	 * @param response
	 *            - response proxy object
	 */
	protected void renderErrorInternal(
		ErrorDisplayHandler errorDisplayHandler,
		HttpServletRequest request,
		ResponseProxy response)
			throws ServletException, IOException {
		// Get error display information and see if we have content
		GlicErrors errors = errorDisplayHandler.getErrors();

		// Errors go after the declaration; with none the buffer stays empty and an empty string is
		// merged into the document.
		StringBuffer xmlErrors = new StringBuffer();

		// Errors may be null
		if (errors != null) {
			// Wrap the errors in something the DOM parser will like.
			xmlErrors.append("<?xml version=\"1.0\" ?>");
			errors.toXMLFragment(xmlErrors);
		}

		// Get xml rendered output
		String xmlData = (String) errorDisplayHandler.getResultData();

		// If rendered data is null, seed response with sample to avoid DOM
		// parser hiccups
		if (xmlData == null) {
			// An empty root element is used so the DOM parse below has a document even when
			// nothing was rendered.
			xmlData = XML_DATA;
		}

		try {
			// Merge error messages with XML data			
			Document document = XMLUtility.createXMLDOM(xmlData);
			XMLUtility.mergeXML(document, xmlErrors.toString());			
			
			// Transform the DOM
			XMLUtility.transformXMLUsingXSLT(document, getContext().getResource(getFilePath(request)), response.getWriter());
		} catch (Exception e) {
			// Only the message survives; the original exception and its stack trace are dropped.
			throw new ServletException(e.getMessage());	
		}
	}	
}
