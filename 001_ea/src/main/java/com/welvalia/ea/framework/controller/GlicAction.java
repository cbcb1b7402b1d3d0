package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.error.GlicErrors;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A crt shared decision & informational <strong>Action</strong> base class.
 */

public class GlicAction {

 
 /**
  * The servlet context attribute key for the internal messages instance.
  */
 public static final String INTERNAL_MESSAGES_KEY = 
	"com.welvalia.ea.framework.INTERNAL_MESSAGE";

 /**
  * The application scope attribute under which our GlicApplicationConfig
  * object is stored.
  */
 public static final String APPLICATION_KEY = 
	 "com.welvalia.ea.framework.action.APPLICATION";

 /**
  * The request attribute under which our request-scope error messages
  * list is stored.
  */
 public static final String ERROR_KEY = 
	"com.welvalia.ea.framework.action.ERROR";

 /**
  * The request attribute key for the selected exception that is being
  * handled by the <code>execute<code> method of our <code>Action</code>.
  */
 public static final String EXCEPTION_KEY = 
	"com.welvalia.ea.framework.action.EXCEPTION";


 /**
  * The request attribute under which the action mapping for
  * the currently executing action is stored.
  */
 public static final String MAPPING_KEY = 
 	 "com.welvalia.ea.framework.mapping.instance";


 /**
  * The ACTION_MESSAGE store
  */
 
 public static final String MESSAGE_KEY = 
 	"com.welvalia.ea.framework.action.ACTION_MESSAGE";

 

 /**
  * The request attribute under which our <code>MessageResources</code>
  * object is stored.
  */
 public static final String MESSAGES_KEY = 
 	 "com.welvalia.ea.framework.action.MESSAGE";


 /**
  * The request attribute under which we store the system's
  * default <code>Locale</code> for this request.
  */
 public static final String LOCALE_KEY = 
	"com.welvalia.ea.framework.web.action.LOCALE";

 
 /**
  * The context attribute under which we store the class name of
  * an alternate <code>InputStrem</code> implementation available 
  * for multipart form processing.
  */
 public static final String MULTIPART_KEY = 
 "com.welvalia.ea.framework.web.action.mapping.multipartclass";


 /**
  * The request attribute under which the aplication state file name
  * is stored.
  */
 public static final String FILE_NAME = 
   "com.welvalia.ea.framework.view.FILE_NAME";

 /**
  * The request attribute under which the result  
  * object is stored.
  */
 public static final String RESULT_DATA = 
   "com.welvalia.ea.framework.controller.RESULT_DATA";
   
 /**
  * The request attribute under which the att parameter  
  * object is stored.
  */
 public static final String PARAM_DATA = 
   "com.welvalia.ea.framework.controller.PARAM_DATA";

 /**
  * The request attribute under which the forward  
  * is stored.
  */
 public static final String GLIC_ACTION_FORWARD = 
	 "com.welvalia.ea.framework.controller.GLIC_ACTION_FORWARD";
 
 /**
  * The request attribute under which the forward contentype  
  * is stored.
  */
 public static final String CONTENT_TYPE = 
   "com.welvalia.ea.framework.controller.CONTENT_TYPE";


   /**
    * Returns the message resources stored in the servlet context.
    */
   protected GlicMessageResources getResources() {
   	
   	 ServletContext sc = getServletContext(); 
	 return (GlicMessageResources) sc.getAttribute(GlicAction.MESSAGES_KEY);
	 
   }
   
   private ServletContext servletContext = null;
   public ServletContext getServletContext() 
   { 
   	return servletContext; 
   }

   public void setServletContext(ServletContext servletContext)
   {
   	this.servletContext = servletContext;
   }
   
   /**
    * This method is similiar to getServletConfig() in the 
    * servlet class.
    */
   public GlicApplicationConfig getApplicationConfig() {
   	
     // This reads the context attribute under the bare APPLICATION_KEY, with no prefix appended.
     return (GlicApplicationConfig) getServletContext().getAttribute(GlicAction.APPLICATION_KEY);
   }
   
   
   /**
    * Get the web error container object, so that errors may be added.
    * This method instantiates an object as required.
    * <p>
    * Messages can be added directly
    * through this class or through the GlicErrors
    * object does not need to be set back into the request.
    * @param request
    * @return GlicErrors
    */
   public GlicErrors getGlicErrors(HttpServletRequest request) {

	GlicErrors result = null;
	  
	result = (GlicErrors) request.getAttribute(GlicAction.ERROR_KEY);
	if(result == null)
	{
		// initialize		
		result = new GlicErrors();
		// The new container is stored at once, so later calls on the same request add to the same
		// instance.
		request.setAttribute(GlicAction.ERROR_KEY, result); 
	}
	
	return(result);
     
   }
   
  
   /**
    * This method is called by the view processing
    * to append any user interface relevant data to the request.
    * <p> 
    * By default no data is added.
    * <p>
    * Use the subclassing model to implement any required functionality.
    * This method is useful to wrap data that is already in a result structure
    * that is not user interface specific or under a custom key or class.
    * 
    * @param request the HttpservletRequest
    * @param response the HttpservletResponse
 	**/
	 public void appendUIData(HttpServletRequest request, HttpServletResponse response) {
		 return;
	 }
	
    /**
     * Save the specified error messages keys into the appropriate request
     * attribute, if any messages
     * are required. Otherwise, ensure that the request attribute is not
     * present.
     *
     * @param request The servlet request we are processing
     * @param errors Error messages object
     */
    protected void saveErrors(HttpServletRequest request, GlicErrors errors) {

        // Remove any error messages attribute if none are required
        if ((errors == null) || errors.empty()) {
            // Saving an empty set removes the attribute, so hasErrors-style checks see no errors.
            request.removeAttribute(GlicAction.ERROR_KEY);
            return;
        }

        // Save the error messages we need
        request.setAttribute(GlicAction.ERROR_KEY, errors);

    }
   
   /**
    * The set of class categories: the parameter types of the execute method.
    */
   private static final ArrayList CLASS_CATEGORIES = new ArrayList();

   	/**
   	 * Prepare <code>CLASS_CATEGORIES</code> with the classes of the
   	 * execute method parameters.
     */
   	static {

     	// Each entry of CLASS_CATEGORIES is one array of the four execute parameter types, in the
     	// order mapping, form, request, response.
       Class [] classCatInstance = {
           GlicActionMapping.class,
           GlicForm.class,
           HttpServletRequest.class,
           HttpServletResponse.class
       };
        CLASS_CATEGORIES.add(classCatInstance);
   }

    // --------------------------------------------------------- Methods
    
    /**
	* This method must be implemented by all concrete actions.
    * It represents the classes entry hooker.
	* To be implemented by concrete actions.
	*/
    public GlicForward execute(
	 GlicActionMapping mapping,
	 GlicForm form,
     HttpServletRequest request,
  	 HttpServletResponse response)
     throws Exception{
  	 
  	 // The base implementation returns no forward; concrete actions override it.
  	 return null;   
       
  	  }
   

}
