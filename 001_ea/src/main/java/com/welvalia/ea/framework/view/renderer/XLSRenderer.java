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
public class XLSRenderer
	extends RendererBase
	implements IRenderer {

	/**
	 * Default starter XML
	 */
	protected final static String XML_DATA =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><glicApplication></glicApplication>";
		
    protected static transient Log log = LogFactory.getLog(XLSRenderer.class.getName());

	/**
	 * Constructor
	 */
	public XLSRenderer() {
		super();
	}

	/**
	 * Attempt to render the response using the base render functionality
	 * 
	 * @param resultData - XML result data from the command
	 * @param request - servlet request
	 * @param response - response proxy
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
			String xslFilePath = getXSLFilePath(request);

			// Setup output
			Serializer serializer = RenderFactory.getSerializer(getApplicationConfig(request), response);			

			if (serializer == null) {
				if (log.isDebugEnabled()) {
					log.debug("Serializer is null");
				}
				if (paramData != null) { 
					XMLUtility.transformXMLUsingXSLT(xmlData, paramData, getContext().getResource(xslFilePath), response.getOutputStream());
				} else {
					XMLUtility.transformXMLUsingXSLT(xmlData, getContext().getResource(xslFilePath), response.getOutputStream());					
				}
			} else {
								
				// Set the context
				response.setContext(getContext());
		
				// A serializer of any other type leaves the response unwritten, since neither
				// branch runs.
				if (serializer instanceof HTMLResponseSerializer) {
					
					HTMLResponseSerializer htmlSerializer = (HTMLResponseSerializer) serializer;
					
					// Hand the request to the serializer
					htmlSerializer.setRequest(request);

					// Use the serializer's content handler for the transformed stream
					if (paramData != null) { 						
						XMLUtility.transformXMLUsingXSLT(xmlData, paramData, getContext().getResource(xslFilePath), htmlSerializer);	
					} else {
						XMLUtility.transformXMLUsingXSLT(xmlData, getContext().getResource(xslFilePath), htmlSerializer);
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
	 * Get XSL based on file name
	 */
	private String getXSLFilePath(HttpServletRequest request) {
		// Allow for translation between .jsp and .xsl 
		String xslFilePath = getFilePath(request);
		String prefix = "/WEB-INF/xsl";
		// Drops the last three characters and appends "xsl", so "/app/page.jsp" becomes
		// "/app/page.xsl"; a path ending in anything of another length is cut wrongly.
		xslFilePath = xslFilePath.substring(0, (xslFilePath.length() - 3)) + "xsl";		

		// Allow for relative path name
		if (xslFilePath.startsWith(prefix) == false) {
			// A path that already begins with the prefix is kept; any other path is placed
			// under it, e.g. "/app/page.xsl" becomes "/WEB-INF/xsl/app/page.xsl".
			xslFilePath = prefix + xslFilePath;
		}
		return xslFilePath;
	}

	/**
	 * Empty so that the transformed output is not post-processed again after rendering.
	 */
	protected void postRender(HttpServletRequest request, ResponseProxy response) 
		throws ServletException, IOException {	
	}	

	/**
	 * Get default content type. For XSL, we most often leave the contents handler alone when rendering and set the content type
	 * to 'text/html'.
	 */
	protected String getDefaultContentType() {
		return "text/html";
	}

	/**
	 * Render the result data merged with error messages through the stylesheet
	 * 
	 * @param errorDisplayHandler - error display handler object
	 * @param request - client request
	 * @param response - response proxy object
	 */
	protected void renderErrorInternal(ErrorDisplayHandler errorDisplayHandler, HttpServletRequest request, ResponseProxy response)
		throws ServletException, IOException {
		// Get error display information and see if we have content
		GlicErrors errors = errorDisplayHandler.getErrors();

		StringBuffer xmlErrors = new StringBuffer();

		// Errors may be null 
		if (errors != null) {
			// Wrap the errors in something the DOM parser will like.
			xmlErrors.append("<?xml version=\"1.0\" ?>");
			// The errors are placed after the declaration; with no errors the buffer stays empty
			// and an empty string is merged.
			errors.toXMLFragment(xmlErrors);
		}

		// Get xml rendered output
		String xmlData = (String) errorDisplayHandler.getResultData();

		// If rendered data is null, seed response with sample to avoid DOM parser hiccups
		if (xmlData == null) {
			xmlData = XML_DATA;
		}

		try {
			// Merge error messages with XML data			
			Document document = XMLUtility.createXMLDOM(xmlData);
			XMLUtility.mergeXML(document, xmlErrors.toString());			
			
			// Transform the DOM
			XMLUtility.transformXMLUsingXSLT(document, getContext().getResource(getXSLFilePath(request)), response.getWriter());
		} catch (Exception e) {
			throw new ServletException(e.getMessage());	
		}
	}
}
