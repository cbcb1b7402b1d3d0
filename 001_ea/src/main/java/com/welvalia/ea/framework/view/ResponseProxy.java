/*
 * Buffers servlet output in memory so it can be read or changed before it reaches the client. The
 * PrintWriter and the ResponseOutputStream are both built over one ByteArrayOutputStream.
 * streamCalled records which of the two was requested last, and marshall uses it to copy the bytes
 * to the wrapped HttpServletResponse through the matching channel. Content type and length are
 * kept locally and passed on to the response when one is set.
 */
package com.welvalia.ea.framework.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * This class convertst the Response into a Byte Array so that it can be pulled apart and decorated if needed
 * 
 */
public class ResponseProxy {

	private ServletContext context;
	private String contentType;
	private ByteArrayOutputStream baos;
	private ResponseOutputStream ros;
	private int contentLength;
	private PrintWriter writer;
	private static final byte WRITER_CALLED = 1;
	private static final byte OUTPUTSTREAM_CALLED = 2;
	private byte streamCalled = 0;
	private HttpServletResponse response;
	
	/**
	 * Shared setup for both public constructors: the writer and the stream are created over the
	 * same buffer.
	 */
	private ResponseProxy(){
		baos = new ByteArrayOutputStream();
		writer = new PrintWriter(baos);
		ros = new ResponseOutputStream(baos);
		response = null;
	}
	
	public ResponseProxy(final ServletContext context, final HttpServletResponse response){
		this();
		this.context = context;
		this.response = response;
	}

	public ResponseProxy(final HttpServletResponse response){
		this();
		this.response = response;
	}
	
	
	/**
	 * @return
	 */
	public byte[] getData() {
		// The PrintWriter may still hold characters it has not passed to the buffer, so it is
		// flushed first to make the returned bytes complete.
		writer.flush();
		return baos.toByteArray();
	}
	
	/**
	 * Resets the Output Buffer
	 */
	public void reset() {
		baos.reset();
		// Once streamCalled is cleared, a later marshall takes the writer path unless
		// getOutputStream is called again.
		streamCalled = 0;
	}
	
	/**
	 * Writes the output back to the Servlet Response object
	 */
	public void marshall() throws IOException {
		final byte[] data = getData();
		
		if(response != null) {
			// Raw bytes are written only when getOutputStream was the last channel requested.
			// Otherwise, including when neither was requested, the bytes are decoded with the
			// platform default charset and written as text.
			if(streamCalled == OUTPUTSTREAM_CALLED) {
				response.getOutputStream().write(data);
			} else {
				String strData = new String(data);
				response.getWriter().write(strData);
			}
			
			response.flushBuffer();
		}
	}


	/**
	 * @return
	 */
	public ServletOutputStream getOutputStream() {
		streamCalled = OUTPUTSTREAM_CALLED;
		return ros;
	}

	/**
	 * @return
	 */
	public PrintWriter getWriter() {
		streamCalled = WRITER_CALLED;
		return writer;
	}

	/**
	 * @return
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 */
	public void setContentType(final String contentType) {
		this.contentType = contentType;
		// A null type is stored here but not passed on to the response.
		if(response != null && contentType != null) {
			response.setContentType(contentType);
		}
	}

	/**
	 * @return
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * @param contentLength
	 */
	public void setContentLength(final int contentLength) {
		this.contentLength = contentLength;
		if(response != null) {
			response.setContentLength(contentLength);
		}
	}
	
    public void close() {
        try {
            ros.close();
            writer.close();
            baos.close();
        } catch(IOException ioe) {    
        }
    }
	
	/**
	 * @return
	 */
	public HttpServletResponse getResponse() {
		return response;
	}
	
	/** 
	 * @param response
	 */
	public void setResponse(final HttpServletResponse response) {
		this.response = response;
	}
	
	/**
	 * @return
	 */
	public ServletContext getContext() {
		return context;
	}
	/** 
	 * @param context
	 */
	public void setContext(final ServletContext context) {
		this.context = context;
	}
}
