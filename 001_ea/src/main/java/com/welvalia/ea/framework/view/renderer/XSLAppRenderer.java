package com.welvalia.ea.framework.view.renderer;

import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.NullLogger;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Driver;
import org.apache.fop.tools.xslt.TraxTransform;
import org.xml.sax.InputSource;

/**
 * XSL with Apache FOP
 */
public class XSLAppRenderer
	extends XSLRenderer
	implements IRenderer {

    protected static transient Log log = LogFactory.getLog(XSLAppRenderer.class.getName());

	/**
	 * Constructor
	 */
	public XSLAppRenderer() {
		super();
	}

	/**
	 * Attempt to render the response using the base render functionality.
	 * 
	 * Pull the result data as XML, transform it with the stylesheet, then
	 * render the transformed output through Apache FOP.
	 * 
	 * @param resultData - XML result data from the command
	 * @param request - servlet request
	 * @param response - response proxy
	 */
	protected void renderInternal(Object resultData, HttpServletRequest request, ResponseProxy response)
		throws ServletException, IOException {

		
		String xmlData = (String)resultData;

		// If transform result data is null, seed with sample.
		if (xmlData == null) {
			xmlData = XML_DATA;
		}

		if (log.isDebugEnabled()) {
			log.debug("Render: " + xmlData);
		}
		
		String type = response.getContentType();
		// Stays -1 unless the type is pdf, and that value is handed to the driver unchanged.
		int driverType = -1;
		
		// Determine MimeType for driver render type
		type = type.substring("application/".length() + type.indexOf("application/")).trim();

		if (log.isDebugEnabled()) {
			log.debug("contentType: " + type);
		}		

		if (type.equalsIgnoreCase("pdf")) {
			driverType = Driver.RENDER_PDF;
		}	
			
		/*
		 * The input stream is XML.  Once that gets transformed into fo, it is
		 * rendered by the driver.
		 * 
		 * The transformed output is read back from the response data into a
		 * ByteArrayInputStream and fed to the driver for final output.
		 */
		try {
			if (log.isDebugEnabled()) {
				log.debug("getFilePath: " + getFilePath(request));
			}
			 			
			/*
			 * Put the XML data into the input stream and setup the XSL Input Stream from the context
			 */
			StreamSource xmlStream = new StreamSource(new StringReader(xmlData));
			
			URL xslURL = getContext().getResource(getFilePath(request));
			
			// A missing stylesheet makes getResource return null and this call throw, which ends
			// in the ServletException below.
			StreamSource xslStream = new StreamSource(xslURL.openStream());
			
			// Transform using XML data and XSL document into a new location on the output stream
			TraxTransform.transform(xmlStream, xslStream, new StreamResult(response.getOutputStream()));			

			// Retrieve the transformed xml file
			ByteArrayInputStream bais = new ByteArrayInputStream(response.getData());
			
			// Reset and reuse existing response
			response.reset();	
			
			Driver driver = new Driver(new InputSource(bais), response.getOutputStream());
			driver.setLogger(new NullLogger());			
			driver.setRenderer(driverType);
						
			// Now we actually perform the FOP stylesheet transformation by rendering the output 
			// to the proxy and then pushing it through.
			driver.run();
			// The content length is set only after the driver has written everything, so it
			// reflects the final rendered bytes.
			bais.close();			
	
			/*
			 * Set the content length from the rendered data
			 */
			int contentLength = response.getData().length;
			response.setContentLength(contentLength);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e.getMessage());
		}
	}
}
