package com.welvalia.ea.framework.view.renderer;

import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.RendererBase;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Render direct byte oriented output stream.
 */
public class ByteStreamRenderer extends RendererBase implements IRenderer {

	/**
	 * The render buffer size
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Attempt to render the response using the base render functionality This
	 * renderer simply pushes the bytes formed by the handler out to the response
	 * 
	 * @param resultData - ByteArrayInputStream rendered by handler
	 * @param request - client request
	 * @param response - response proxy object
	 */
	protected void renderInternal(
		Object resultData,
		HttpServletRequest request,
		ResponseProxy response)
			throws ServletException, IOException {
		ByteArrayInputStream bais = (ByteArrayInputStream) resultData;		

		// A byte stream has no default type, so the handler must set one; without it the client
		// could not interpret the bytes.
		if (response.getContentType() == null) {
			throw new ServletException("Content Type not set for direct output stream rendering");
		}
				
		// The length is taken before reading, while the stream still holds every byte; taken
		// afterwards it would be zero.
		response.setContentLength(bais.available());
		
		ServletOutputStream out = response.getOutputStream();
		
	    int bytesRead = 0;
	    byte[] bytes = new byte[BUFFER_SIZE];

	    // Copies in chunks of up to 4096 bytes until read returns -1; a 10000 byte result is
	    // written as 4096, 4096 and 1808.
	    while ((bytesRead = bais.read(bytes)) != -1)
	        out.write(bytes, 0, bytesRead);

		// Flushes before closing the source; closing a ByteArrayInputStream releases nothing, so
		// the order only matters for the output.
		out.flush();		
		bais.close();
		
	}

	/**
	 * Errors are not rendered for direct byte streams.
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
	}
}
