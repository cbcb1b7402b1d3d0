package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.view.renderer.ByteStreamRenderer;
import com.welvalia.ea.framework.view.renderer.HTMLRenderer;
import com.welvalia.ea.framework.view.renderer.XLSRenderer;
import com.welvalia.ea.framework.view.renderer.XMLRenderer;
import com.welvalia.ea.framework.view.renderer.XSLAppRenderer;
import com.welvalia.ea.framework.view.renderer.XSLRenderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.xml.serialize.Serializer;

public class RenderFactory {

	private final static String HTML = "html";

	/**
	 * Returns the registered renderer for the file extension and the response content type.
	 * @param context
	 * @param response
	 * @param fileName
	 * @return
	 */
	public static IRenderer getRendererInstance(ServletContext context, ResponseProxy response, String fileName) throws ServletException, IOException {

		// The extension is the text after the last dot, or null when there is no dot. It joins the
		// content type to form the lookup key.
		String renderExpression = getFileExtension(fileName);
		String contentType = response.getContentType();
		IRenderer renderer = getRenderer(contentType, renderExpression);
		
		if(renderer == null) {
			throw new ServletException("Renderer not found for this File Extension "+ renderExpression);
		}
		// Renderers are shared single instances from the registry, so the context set here applies
		// to every request that uses the same renderer.
		renderer.setContext(context);
		return renderer;
	}


	/**
	 * This method returns an Instance of the Proper Renderer class
	 * 
	 * @return
	 * @throws IOException
	 */
	private static IRenderer findRenderer(String contentType, String fileName) throws ServletException, IOException {
		// This path builds a new renderer each time and does not use the registry.
		IRenderer renderer = null;
		int index = -1;
		String fileExtension = null;		
		
		if(fileName != null && fileName.length() > 0) {
			index = fileName.lastIndexOf('.');
			if(index >= 0){
				fileExtension = fileName.substring(index + 1);
			}
		}
		// Instantiate the appropriate renderer
		if("xsl".equalsIgnoreCase(fileExtension)) {
			renderer = new XSLRenderer();
		} else if("xml".equalsIgnoreCase(fileExtension)) {
			renderer = new XMLRenderer();
		} else if(fileExtension == null){
			// Need to determine Renderer from Content Type
			if(contentType != null && contentType.startsWith("text")) {
				if(contentType.equalsIgnoreCase("text/xml")) {
					renderer = new XMLRenderer();
				} else if(contentType.equalsIgnoreCase("text/html")) {
					renderer = new HTMLRenderer();
				} else {
					throw new RuntimeException("Unknown Renderer specified for this request");
				}
			} else {
				renderer = new ByteStreamRenderer();
			}
		} else {
			throw new RuntimeException("Unknown Renderer specified for this request");
		}
		if(renderer == null){
			throw new ServletException("Renderer not found for this File Extension" + fileExtension);
		}

		return renderer;
	}
	
	// This holds a map of Renderers
	private static final Map renderers = new HashMap();
	
	static {
		// Always have the Default ones registered
		registerRenderer("text/html", null, new HTMLRenderer());
		registerRenderer("text/xhtml", null, new HTMLRenderer());
		registerRenderer("text/xml", null, new XMLRenderer());
		// The "text" and "application" entries are fallbacks; getRenderer reaches them by removing
		// the subtype from the content type.
		registerRenderer("text", "xsl", new XSLRenderer());
		registerRenderer("application", null, new ByteStreamRenderer());
		registerRenderer("application", "xsl", new XSLAppRenderer());
		registerRenderer(null, "xml", new XMLRenderer());
		registerRenderer(null, "xsl", new XSLRenderer());

		// Register the XLS Renderer
		registerRenderer("application", "xls", new XLSRenderer());

	}
	
	/**
	 * Register a Renderer
	 * @param contentType
	 * @param extension
	 * @param renderer
	 */
	public static void registerRenderer(String contentType, String extension, IRenderer renderer) {
		if(extension == null) {
			extension = "";
		} else {
			extension = extension.toLowerCase();
		}
		if(contentType == null) {
			contentType = "";
		} else {
			contentType = contentType.toLowerCase();
		}
		// Any extension starting with "xsl" is registered under both "xslt" and "xsl". Here that
		// means "xls" stays separate, but an extension like "xsl2" would be stored only under
		// those two keys.
		if(extension.startsWith("xsl")) {
			renderers.put(new StringBuffer("xslt##__").append(contentType).toString() , renderer);
			renderers.put(new StringBuffer("xsl").append("##__").append(contentType).toString() , renderer);
		} else {
			renderers.put(new StringBuffer(extension).append("##__").append(contentType).toString() , renderer);
		}
	}
	
	
	/**
	 * Returns the Serializer to use
	 * @return
	 * @throws IOException
	 */
	public static Serializer getSerializer(GlicApplicationConfig application, ResponseProxy response) throws IOException{

		// derive the serialization method from the content type
		String method = response.getContentType();
		// Only the subtype names the serializer, so "text/html" gives "html". A content type with
		// no slash is used whole, and a null content type throws NullPointerException.
		int index = method.lastIndexOf("/");
		
		if(index >= 0){
			method = method.substring(index + 1);
		}
	
		return application.getViewsConfig().findSerializer(method, response);
	}

	/**
	 * Returns an Appropriate Renderer based upon the File extension and the content type given
	 * @param contentType
	 * @param extension
	 * @return
	 */
	private static IRenderer getRenderer(String contentType, String extension) {
		if(extension == null) {
			extension = "";
		} else {
			extension = extension.toLowerCase();
		}
		if(contentType == null) {
			contentType = "";
		} else {
			contentType = contentType.toLowerCase();
		}
		
		IRenderer renderer = (IRenderer )renderers.get(new StringBuffer(extension).append("##__").append(contentType).toString());
		
		// Fallback steps: "text/html" becomes "text", then the empty content type of entries such
		// as "xml##__", and the lookup recurses.
		if(renderer == null && contentType.lastIndexOf('/') >= 0) {
			// If a / was found in the content type string, we fallback to default mappings.
			contentType = contentType.substring(0, contentType.lastIndexOf('/'));
			renderer = getRenderer(contentType, extension);
		} else if(renderer == null && contentType.length() > 0) {
			renderer = getRenderer("", extension);
		}
		
		return renderer;
	}

	/** 
	 * This method returns the File Extension of the File Name provided. 
	 * @param fileName
	 * @return
	 */
	private static String getFileExtension(final String fileName) {
		int index = -1;
		String fileExtension = null;		
		
		if(fileName != null && fileName.length() > 0) {
			index = fileName.lastIndexOf('.');
			if(index >= 0){
				fileExtension = fileName.substring(index + 1);
			}
		}
		
		return fileExtension;
	}
	

	
}
