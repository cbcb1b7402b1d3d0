package com.welvalia.ea.framework.util;

import org.apache.struts.upload.MultipartRequestWrapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a wrapper class of the <code>MultipartRequestWrapper</code>
 * that exposes the parameter map and falls back to the content length
 * header.
 *
 */
public class GlicMultipartRequestWrapper
    extends MultipartRequestWrapper {


    /**
     * Key for the parameter map; it is not used in this class.
     */
    public static final String PARAMETER_MAP = "com.welvalia.ea.framework.internals.REQUEST_PARAMETER_MAP";
    /**
     * The HTTP header HEADER_CONTENT_LENGTH which holds the request size
     */
    public static String HEADER_CONTENT_LENGTH = "content-length";


    /**
     * Construct a new multipart request
     *
     * @param request The servlet request being wrapped
     */
    public GlicMultipartRequestWrapper(HttpServletRequest request) {
        super(request);
    }


    /**
     * Get the content length of the wrapped request, or from the request
     * header when it is unknown.
     * @return The number of bytes in the content.
     */
    public int getContentLength() {
        // A negative value from the container means the length is unknown; without the header
        // too, as for a chunked request, it stays unknown.
        int contentLength = request.getContentLength();
        if (contentLength < 0 && request.getHeader(HEADER_CONTENT_LENGTH) != null) {
            // If the header is not a number, parseInt throws NumberFormatException, which is not
            // caught.
            contentLength = Integer.parseInt(request.getHeader(
                HEADER_CONTENT_LENGTH));
        }

        return (contentLength);
    }    

    public Map getParameterMap() {
    	// Returns the inherited map itself, so changes made by the caller affect this wrapper.
    	return this.parameters;
    }



    // The Servlet 3.1 request methods, handed on to the wrapped request.

    public javax.servlet.ServletContext getServletContext() {
        return request.getServletContext();
    }

    public javax.servlet.AsyncContext startAsync() {
        return request.startAsync();
    }

    public javax.servlet.AsyncContext startAsync(javax.servlet.ServletRequest servletRequest,
            javax.servlet.ServletResponse servletResponse) {
        return request.startAsync(servletRequest, servletResponse);
    }

    public boolean isAsyncStarted() {
        return request.isAsyncStarted();
    }

    public boolean isAsyncSupported() {
        return request.isAsyncSupported();
    }

    public javax.servlet.AsyncContext getAsyncContext() {
        return request.getAsyncContext();
    }

    public javax.servlet.DispatcherType getDispatcherType() {
        return request.getDispatcherType();
    }

    public long getContentLengthLong() {
        return getContentLength();
    }

    public boolean authenticate(javax.servlet.http.HttpServletResponse response)
            throws java.io.IOException, javax.servlet.ServletException {
        return request.authenticate(response);
    }

    public void login(String username, String password) throws javax.servlet.ServletException {
        request.login(username, password);
    }

    public void logout() throws javax.servlet.ServletException {
        request.logout();
    }

    public java.util.Collection getParts() throws java.io.IOException, javax.servlet.ServletException {
        return request.getParts();
    }

    public javax.servlet.http.Part getPart(String name) throws java.io.IOException, javax.servlet.ServletException {
        return request.getPart(name);
    }

    public String changeSessionId() {
        return request.changeSessionId();
    }

    public javax.servlet.http.HttpUpgradeHandler upgrade(Class handlerClass)
            throws java.io.IOException, javax.servlet.ServletException {
        return request.upgrade(handlerClass);
    }
}
