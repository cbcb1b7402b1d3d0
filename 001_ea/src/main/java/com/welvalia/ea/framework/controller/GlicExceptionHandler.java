package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.config.GlicExceptionConfig;
import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.config.WebApplicationConfig;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the method of handling an exception within Glic.
 * It builds the error set for the exception, stores it in the request
 * and selects the forward to use.
 */

public class GlicExceptionHandler {


    protected GlicForward execute(Exception ex, GlicExceptionConfig ae,
        GlicActionMapping mapping, GlicForm formInstance,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException {

        // apply the default forward
        GlicForward forward = 
        		new GlicForward("/servlet/ViewServlet");
        GlicErrors errors = null;
        GlicError error = null;
        String property = null;

        // Generate the property and the error message
        if (ex instanceof GlicException) {        	
          // A GlicException brings its own error set; any other exception is wrapped as one error
          // keyed by the handler config.
          errors = ((GlicException)ex).getErrors();        
               
          } else {          	
                        	
            errors = new GlicErrors();
				error = new GlicError(
					(GlicMessageResources)((WebApplicationConfig)mapping.getGlicApplicationConfig()).getServletContext().getAttribute(GlicAction.MESSAGES_KEY),
					ae.getKey(), ex.getMessage());
				
				// A null property adds the error without tying it to any form property.
				errors.add(null, error);
           
          }
          
          // controller error state
          if (errors.getState() == GlicErrors.STATE_ERROR_PAGE){
          	
          // allow override of the default
          if (ae.getForward() != null)
             forward = ae.getForward();
            	
          else {            	
            forward = mapping.findForwardType("ERROR");
            // no error forward: preserve the errors
            if (forward == null)
                errors.setState(GlicErrors.STATE_THROW_AS_EXCEPTION);
            }
            
        	}  	    
        //Add an error bag in the request
        
        request.setAttribute(GlicAction.ERROR_KEY, errors);
        return (forward);    
  }
  
    
}
