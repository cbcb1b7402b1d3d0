package com.welvalia.ea.framework.view.renderer;

import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.RendererBase;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Render raw XML data without any translation
 */
public class XMLRenderer extends RendererBase implements IRenderer {

	/**
	 * Default starter XML
	 */
	private static final String XML_DATA = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><glicApplication></glicApplication>";

	/**
	 * Constructor
	 */	
	public XMLRenderer() {
		super();
	}

	/**
	 * Attempt to render the response using the base render functionality
	 */	
	protected void renderInternal(
		Object resultData,
		HttpServletRequest request,
		ResponseProxy response)
			throws ServletException, IOException {
		if (response.getContentType() == null) {
			response.setContentType(getDefaultContentType());
		}
		
		String xmlData = (String)resultData;
		
		// Null data is replaced with an empty root document, so the client always receives
		// well-formed XML.
		if (xmlData == null) {
			xmlData = XML_DATA;
		}
		
        // Written unchanged; the data is not parsed or checked, so malformed XML reaches the
        // client as it is.
        response.getWriter().write(xmlData); 
        response.getWriter().flush();		
		
		setHistoryData(xmlData, request);
	}

	/**
	 * Errors are not rendered for raw XML.
	 */
	protected void renderErrorInternal(ErrorDisplayHandler errorDisplayHandler, HttpServletRequest request, ResponseProxy response)
		throws ServletException, IOException {
	}

	/**
	 * Get default content type. For XML, we most often leave the contents handler alone when rendering and set the content type
	 * to 'text/xml'. 
	 */		
	protected String getDefaultContentType() {
		// Used only when the handler left the content type unset.
		return "text/xml";
	}
}
