package com.welvalia.ea.framework.resources;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.controller.GlicForm;
import org.apache.struts.action.ActionServletWrapper;
import org.apache.struts.upload.MultipartRequestHandler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>A utility class that contains resource related methods.
 *
 */
public class ResourceUtility {
	
	/** Logging */
	protected static transient Log LOG = LogFactory.getLog(ResourceUtility.class);
	
	/**
     * Loads the specified class using the context classloader.
     * 
     * @param className The class to load.
     * @return The loaded class type.
     * @throws ClassNotFoundException
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
    	// The context classloader is tried first so that classes named in configuration resolve
    	// against the web application's own classpath rather than only this framework's.
    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	
    	if (loader == null) {
    		// Some threads have no context classloader set; falling back to the loader of this
    		// class keeps loadClass from failing with a null pointer in that case.
    		loader = ResourceUtility.class.getClassLoader();
    	}
    	
    	return loader.loadClass(className);
	}
	
	/**
     * Creates a new object of the specified type using the context classloader.
     * 
     * @param className The class of the object to create.
     * @return A new instance of the class.
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class clazz = loadClass(className);
        // Requires a public no-argument constructor; a class without one fails with
        // InstantiationException or IllegalAccessException, which getMultipartHandler turns into a
        // fallback or a ServletException.
        return clazz.newInstance();
    }
	
	/**
     * Utility method to populate a javabean-style bean with parameters from the
     * request.
     * 
     * @param bean Bean whose properties are to be populated
     * @param request The servlet request whose parameters are to be used to
     * populate bean properties
     * @throws javax.servlet.ServletException if an exception is thrown
     */
    public static void populate(Object bean, HttpServletRequest request) throws javax.servlet.ServletException {

        populate(bean, null, null, request);

    }
    
    /**
     * Utility method to populate a javabean-style bean with parameters from the
     * request.
     * 
     * @param bean Bean whose properties are to be populated
     * @param prefix Prefix a request parameter must start with to be copied
     * @param suffix Suffix a request parameter must end with to be copied
     * @param request The servlet request whose parameters are to be used to
     * populate bean properties
     * @throws javax.servlet.ServletException if an exception is thrown
     */
    public static void populate(
    	Object bean, String prefix, String suffix,
    	HttpServletRequest request)
        	throws javax.servlet.ServletException {
    	
    	// Collects stripped parameter names mapped to their values, so that BeanUtils populates
    	// the bean in a single call at the end.
    	HashMap properties = new HashMap();
    	Enumeration names = null;
    	Hashtable multipartElements = null;
    	String type = request.getContentType();
    	String method = request.getMethod();
    	MultipartRequestHandler multipartHandler = null;
    	boolean isMultipart = false;
    	
    	// Check for multipart on POST only
        if ((type != null)
                && type.startsWith("multipart/form-data")
                && method.equalsIgnoreCase("POST")) {
            // Only a GlicForm can carry a multipart handler, so any other bean type in a multipart
            // POST is rejected with a ServletException.
            if (bean instanceof GlicForm) {
                // get multipart handler
            	ActionServletWrapper servlet = ((GlicForm) bean).getServletWrapper();
                // Null here means neither the mapping nor the global configuration names a handler
                // class; the request is then read as ordinary parameters.
                multipartHandler = getMultipartHandler(request, servlet);
                // set multipartHandler in form bean
                ((GlicForm) bean).setMultipartRequestHandler(multipartHandler);
                // only call handleRequest if there was a handler
                if (multipartHandler != null) {
                	// Once this is set, names and values come from the handler's elements instead
                	// of request.getParameterNames, which a multipart body does not fill.
                	isMultipart = true;
                	
                    // pass multipart config parameters to the handler
                	servlet.setServletFor(multipartHandler);
                	
                    // Must run before the max-length attribute is read and before getAllElements,
                    // since the handler parses the body here.
                    multipartHandler.handleRequest(request);
                    
                    // check for max length to be exceeded
                    Boolean maxLengthExceeded = (Boolean) request.getAttribute(
                        "com.welvalia.ea.framework.web.upload.MaxLengthExceeded");
                    // When the upload is too large the bean is left unpopulated and the method
                    // returns without error; callers have to check the attribute themselves.
                    if ((maxLengthExceeded != null)
                            && (maxLengthExceeded.booleanValue())) {
                        // end processing and return;
                        return;
                    }
                    
                    multipartElements = multipartHandler.getAllElements();
                    // The keys of the elements table are the raw parameter names; the loop below
                    // strips them but looks values up by the unstripped name.
                    names = multipartElements.keys();
                }
            } else {
            	throw new javax.servlet.ServletException(
            		new StringBuffer("bean that's supposed to be populated from a " +
            		"multipart request is not of type " +
                    "\"com.welvalia.ea.framework.web.action.ActionForm\", but type " +
                    "\"").append(bean.getClass().getName()).append("\"").toString());
            }
            
            // drop the mapping instance attribute for multipart requests
            request.removeAttribute("com.welvalia.ea.framework.mapping.instance");
        }

    	// retrieve form values based on whether request is multi-part
    	if (!isMultipart) {    		
    		// Also reached for multipart requests that had no handler, so names is never null by
    		// the time the loop starts.
    		names = request.getParameterNames();
    	}
    	
    	while (names.hasMoreElements()) {
    		String name = (String) names.nextElement();

    		// Names that reach the bean's class, and through it its class loader, are not copied
    		if (name.matches("(.*\\.|^|.*|\\[('|\"))(c|C)lass(\\.|('|\")]|\\[).*")) {
    			continue;
    		}

    		String stripped = name;

    		// This index is computed but never used below.
    		int open = name.lastIndexOf("[");

    		// Only copy processed params pertaining to the form's prefix
    		if (prefix != null) {
    			// With prefix "user." the name "user.name" becomes "name", and "other.name" is
    			// skipped.
    			if (!stripped.startsWith(prefix)) {
    				continue;
    			}

    			// Re-render a "stripped" parameter name
    			stripped = stripped.substring(prefix.length());
    		}

    		// Only copy processed params pertaining to the form's suffix
    		if (suffix != null) {
    			// The suffix is tested after the prefix has been removed, so with prefix "a" and
    			// suffix "_x" the name "afoo_x" is stored under "foo".
    			if (!stripped.endsWith(suffix)) {
    				continue;
    			}

    			// Re-render a "stripped" parameter name
    			stripped =
    				stripped.substring(0, (stripped.length() - suffix.length()));
    		}

    		// Take the value from the multipart elements or the request parameters
    		if (isMultipart) {
    			// If two raw names strip to the same key, the later one overwrites the earlier in
    			// properties.
    			properties.put(stripped, multipartElements.get(name));
    		} else {
    			properties.put(stripped, request.getParameterValues(name));
    		}
    	}
    	
    	try {
    		// Any conversion or setter failure is wrapped in ServletException, so callers see one
    		// exception type.
    		BeanUtils.populate(bean, properties);
    	} catch (Exception e) {
    		throw new ServletException("BeanUtils.populate", e);
    	}
    }
    
    /**
     * Gets the multipartclass attribute from the request and instantiates the
     * multipart request handler. If none is found there then it is attempted
     * to load the global multipart class from the application configuration.
     * 
     * @param request The servlet request.
     * @param servlet The servlet wrapper.
     * @return The request handler.
     * @throws javax.servlet.ServletException
     */
    private static MultipartRequestHandler getMultipartHandler(final HttpServletRequest request, final ActionServletWrapper servlet) throws javax.servlet.ServletException 
	{
    	// The request-scoped mapping class is removed from the request before it is tried, so it
    	// is consumed once even when instantiation fails.
    	MultipartRequestHandler multipartHandler = null;
        //first check the multipartclass attribute of the action mapping
        String multipartClass =
            (String) request.getAttribute("com.welvalia.ea.framework.web.action.mapping.multipartclass");
            
        // remove multipart class request attribute
        request.removeAttribute("com.welvalia.ea.framework.web.action.mapping.multipartclass");
               
        // A bad mapping class is only logged, and processing falls through to the global class.
        if (multipartClass != null) {
            try {
                multipartHandler =
                    (MultipartRequestHandler) newInstance(multipartClass);
            } catch (ClassNotFoundException cnfe) {
            	LOG.error("MultipartRequestHandler class \""
                        + multipartClass
                        + "\" in mapping class not found, "
                        + "defaulting to global multipart class");
            } catch (InstantiationException ie) {
            	LOG.error("InstantiaionException when instantiating "
                        + "MultipartRequestHandler \""
                        + multipartClass
                        + "\", "
                        + "defaulting to global multipart class, exception: "
                        + ie.getMessage());
            } catch (IllegalAccessException iae) {
            	LOG.error("IllegalAccessException when instantiating "
                        + "MultipartRequestHandler \""
                        + multipartClass
                        + "\", "
                        + "defaulting to global multipart class, exception: "
                        + iae.getMessage());
            }
            //multipartHandler must be non-null if newInstance succeeded 
            if (multipartHandler != null) {
                return multipartHandler;
            }
        }
        //if multipartClass was not set in the action mapping then use global
        GlicApplicationConfig appConfig = 
        	(GlicApplicationConfig) request.getAttribute("com.welvalia.ea.framework.action.APPLICATION");        
        // Throws NullPointerException if the application config attribute is missing from the
        // request.
        multipartClass =
            appConfig.getControllerConfig().getMultipartClass();
            
        if (multipartClass != null) {
            try {
                multipartHandler =
                    (MultipartRequestHandler) ResourceUtility.newInstance(multipartClass);
            } catch (ClassNotFoundException cnfe) {
                // Unlike the mapping class, failures with the global class are fatal and raised as
                // ServletException.
                throw new javax.servlet.ServletException(
                    "Cannot find multipart class \""
                        + multipartClass
                        + "\""
                        + ", exception: "
                        + cnfe.getMessage());
            } catch (InstantiationException ie) {
                throw new javax.servlet.ServletException(
                    "InstantiaionException when instantiating multipart class \""
                        + multipartClass
                        + "\", exception: "
                        + ie.getMessage());
            } catch (IllegalAccessException iae) {
                throw new javax.servlet.ServletException(
                    "IllegalAccessException when instantiating multipart class \""
                        + multipartClass
                        + "\", exception: "
                        + iae.getMessage());
            }
            //multipartHandler must be non-null if newInstance succeeded 
            if (multipartHandler != null) {
                return multipartHandler;
            }
        }
        //return null if no multipartClass was found
        return multipartHandler;
    }
}
