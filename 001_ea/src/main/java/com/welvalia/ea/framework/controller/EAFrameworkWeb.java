package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.EAFrameworkBase;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicControllerConfig;
import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.config.GlicMessageResourcesConfig;
import com.welvalia.ea.framework.config.WebApplicationConfig;
import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.user.UserProfile;
import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.RenderFactory;
import com.welvalia.ea.framework.view.ResponseProxy;
import com.welvalia.ea.framework.view.ViewMultipartRequestWrapper;
import org.apache.struts.util.MessageResourcesFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.MissingResourceException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements a standard WEB framework and it represents the base class.
 * for concrete implementations.
 * It provides the event handler hookers,
 * and the init chain of responsibility.
 * It makes possible to implement
 * almost any kind of custom framework,
 * restricting only the design creativity.
 * It is supported by a configuration file,
 * controlling the framework itself,
 * and linked to a specific application.
 * Any application is considered stand-alone,
 * unless it is deployed using Java package prefixes.
 * 
 * 
 */

public class EAFrameworkWeb extends EAFrameworkBase {


  // ----------------------------------------------------- Manifest Constants
 
  /**
   * The servlet context attributes key to set the prefixes in.
   */
  private final static String PREFIXES_KEY =
    "com.welvalia.ea.framework.EAFramework.PREFIXES_KEY"; 

   /** 
    * The resource file containing internal messages
    */
  protected String internalName ="com.welvalia.ea.framework.config.GlicResources";
 
 
  /**
   * The <code>GlicRequestProcessor</code> instance we will use to process
   * all incoming requests.
   */
  protected GlicRequestProcessor processor = null;
   
  
  /**
   * The servlet name for which this controller is configured.
   */
  protected String servletName = null;
      
  // ----------------------------------------------------- Instance Variables
  private ServletContext servletContext;
  
  /**
   * This is GlicFramework configuration file location
   */
  
  protected String config = "/WEB-INF/glicConfig.xml";
    
  /**
   * calling servlet
   */
  protected GenericServlet servlet = null;
  
  // ----------------------------------------------------- Constructor

  public EAFrameworkWeb(GenericServlet servlet)
  {
  	this.servlet = servlet;
  }
  
  /**
   * You can override this method to perform additional custom initialization
   */
  protected void initServlet() throws ServletException {
  }
  
  // ----------------------------------------------------- Initializations

  /**
   * Initialize this servlet.  Most of the processing has been factored into
   * support methods so that you can override particular functionality at a
   * fairly granular level.
   *
   * @exception ServletException if we cannot configure ourselves correctly
   */
  public void init() throws ServletException {

    // Initialize our servlet configuration wrapper
    servletContext = servlet.getServletContext();
    // The servlet name selects the controller config in process, so it must match the name used in
    // the configuration file.
    servletName = servlet.getServletName();
    
    // Initialize internal resources
    initInternal();

    // Initialize other configuration parameters
    initOther(servlet.getServletConfig());
        
    // Build Framework config if needed, ( there is no explicit base config )
    
    // build the parent
    GlicApplicationConfig appConfig = (GlicApplicationConfig) servletContext.getAttribute(GlicAction.APPLICATION_KEY+basePrefix);

    // rebuild framework config if needed
    if(appConfig == null && config != null)
    {
      // Parse the EA Framework-specific configuration
      appConfig = initGlicApplicationConfig(basePrefix, config);          
      // Only the base application is marked as the default; the per-prefix applications built
      // below are not.
      appConfig.setDefault(true);
      // init application services.
      initApplicationMessageResources(appConfig);
      initApplicationPlugIns(appConfig);
      // init rule services
      initRuleServices(appConfig);      
    }

    // Each init parameter named "config/xyz" adds an application with the prefix basePrefix +
    // "/xyz", because substring(6) keeps the leading slash; with basePrefix "/app" and
    // "config/admin" the prefix is "/app/admin".
    Enumeration names = servlet.getServletConfig().getInitParameterNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      if (!name.startsWith("config/"))
        continue;
      String prefix = basePrefix + name.substring(6);
      appConfig = (GlicApplicationConfig)
      		getServletContext().getAttribute(GlicAction.APPLICATION_KEY+prefix);
      // An application already stored in the context under that prefix is not parsed again.
      if (appConfig == null) {
        appConfig = initGlicApplicationConfig(prefix,
        		servlet.getServletConfig().getInitParameter(name));
        initApplicationMessageResources(appConfig);        
        initApplicationPlugIns(appConfig);
        initRuleServices(appConfig); 
      }
    }
    // ease the memory usage
    destroyConfigDigester();
  }


  /**
   * Initialize internal object specific configuration.
   *
   * @exception ServletException if we cannot configure ourselves correctly
   */
  protected void initInternal() throws ServletException {
    try {
      // Internal messages must load before any configuration is parsed, since parse failures build
      // their message text from them.
      internal = (GlicMessageResources)
        GlicMessageResources.getMessageResources(internalName);
    } catch (MissingResourceException e) {    	
      if (log.isErrorEnabled())
        log.error("Cannot load internal resources from '" + internalName + "'", e);
      // UnavailableException marks the servlet as unable to start, instead of a generic
      // ServletException.
      throw new UnavailableException
        ("Cannot load internal resources from '" + internalName + "'");
    }
    servlet.getServletContext().setAttribute(GlicAction.INTERNAL_MESSAGES_KEY,
                   internal);    
  }

  
   
  /**
   * Initialize WebApplication registry, typically from external configuration
   * resources.
   *
   * @param prefix application URI prefix
   * @param config context-relative configuration resource path
   *
   * @exception ServletException if we cannot configure ourselves correctly
   */
  protected GlicApplicationConfig
    initGlicApplicationConfig(String prefix, String config)
    		throws ServletException {

    if (log.isDebugEnabled())
      log.debug("Initializing application path '" + prefix +
       "' configuration from '" + config + "'");
    
    // Initialize the path-specific GlicApplicationConfig instance		
    WebApplicationConfig appConfig = null;
    InputStream input = null;

    try {

      // Create and initialize a digester to use for configuration

      // Create - the digester has the action, appropriately configured through
      // custom DigestRuleParser class
      appConfig = new WebApplicationConfig(prefix, getServletContext());
      // Each application gets its own logger, named by appending the prefix to a fixed base name.
      appConfig.setLogger(LogFactory.getLog("com.guardian.ea.framework.LOGGER"+prefix));

      // Support for the custom ActionMapping subclass,
      // any one supporting the paths
      String mapping = servlet.getServletConfig().getInitParameter("mapping");
      if (mapping != null)
        appConfig.setActionMappingClass(mapping);
      
      // Initialize the digester for general use
      Digester digester = initConfigDigester();

      // Push the config as the root object to populate
      digester.push(appConfig);
      // Mount the path-specific location of the config

      input = getServletContext().getResourceAsStream(config);
      // If the resource is not found, input is null and parse fails; that lands in the catch below
      // as a parse error.
      digester.parse(input);
      input.close();
      
      // set into application the right config
      if (log.isDebugEnabled())
        log.debug("Set Config in: "+GlicAction.APPLICATION_KEY+prefix);
      // The config is published under APPLICATION_KEY plus prefix; selectApplication and
      // getApplicationPrefixes find applications only through this attribute name.
      getServletContext().setAttribute(GlicAction.APPLICATION_KEY+prefix, appConfig);
      
    } catch (Throwable t) {
      if (log.isErrorEnabled())
        log.error("Error while parsing glicConfig.xml");
      // Any failure, including a class or runtime error from the digester, is reported as the same
      // CONFIGPARSE message, and the cause is not passed on.
      throw new UnavailableException(
        internal.getMessage("CONFIGPARSE", config));
    } finally {
    	try {
    		// The second close is harmless after a successful parse and releases the stream when
    		// parsing failed.
    		if (input != null) input.close();
    	}
    	catch (IOException iox) { }
    }

    // Set it all in motion
    appConfig.freeze();
    return (appConfig);
  }

  /**
   * Initialize other servlet configuration parameters.
   *
   * @param servletConfig The servlet configuration wrapper
   *
   * @exception ServletException if we cannot initialize these resources
   */
  protected void initOther(ServletConfig servletConfig) throws ServletException {
    String value = null;
    // The value "null" in any case turns off the base configuration file entirely; any other value
    // replaces the default path.
    value = servletConfig.getInitParameter("config");
    if (value != null)
     
      if (value.equalsIgnoreCase("null")) {
      	config = null;
      }
      else {
         config = value;
      }
    value = servletConfig.getInitParameter("basePrefix");
    // A prefix without a leading slash gets one: "app" becomes "/app". An empty value makes charAt
    // throw.
    if (value != null)
      basePrefix =
        (value.charAt(0) == '/') ? value : ('/' + value);
    try {
      // A missing or non-numeric value makes parseInt throw, so debug falls back to 0.
      value = servletConfig.getInitParameter("debug");
      debug = Integer.parseInt(value);
    } catch (Throwable t) {
      debug = 0;
    }
    try {
      value = servletConfig.getInitParameter("detail");
      detail = Integer.parseInt(value);
    } catch (Throwable t) {
      detail = 0;
    }
    value = servletConfig.getInitParameter("validating");
    if (value != null) {
      // Only "true" or "yes", in any case, turn validation on; any other given value turns it off,
      // and a missing value keeps the current setting.
      if (value.equalsIgnoreCase("true")
          || value.equalsIgnoreCase("yes"))
        validating = true;
      else
        validating = false;
    }
  }


  /**
   * Initialize application message resources,
   * using the static factory. Entries without a factory
   * or a parameter are skipped.
   *
   * @param appConfig The application configuration reference
   *
   * @exception ServletException if we cannot initialize these resources
   */
  protected void initApplicationMessageResources(GlicApplicationConfig appConfig) throws ServletException {



    // An empty array leaves the application without any extra message resources.
    GlicMessageResourcesConfig mrcs[] = appConfig.findMessageResourcesConfigs();
    for (int i = 0; i < mrcs.length; i++) {
      if (mrcs[i].getFactory() == null) {
      	// Skip, defaulting to the application one
      } else if (mrcs[i].getParameter() == null) {
      	// Skip, invalid or logic incomplete
      } else {
        if (log.isDebugEnabled())
          log.debug("Initializing application path '" + appConfig.getPrefix() +
                  "' message resources from '" + mrcs[i].getParameter() + "'");
        try {
          String factory = mrcs[i].getFactory();
          // The factory class is set globally before createFactory, so the two calls must stay in
          // this order and are not isolated between entries.
          MessageResourcesFactory.setFactoryClass(factory);
          MessageResourcesFactory factoryObject = MessageResourcesFactory.createFactory();
          GlicMessageResources resources = (GlicMessageResources)
                                 factoryObject.createResources(mrcs[i].getParameter());
          resources.setReturnNull(mrcs[i].getNull());
          // Resources are stored under their key plus the application prefix, which is how
          // selectApplication finds MESSAGES_KEY plus the matched prefix.
          getServletContext().setAttribute(mrcs[i].getKey()+appConfig.getPrefix(), resources);
        } catch (Throwable t) {
          if (log.isErrorEnabled())
            log.error(internal.getMessage("applicationResources", mrcs[i].getParameter()), t);
          throw new UnavailableException
            (internal.getMessage("applicationResources", mrcs[i].getParameter()));
        }
      }
    }
    
  }

 
  // --------------------------------------------------------- Public Methods


  
  public GlicApplicationConfig
   getApplicationConfig(HttpServletRequest request) {
    
    // The request attribute set by selectApplication takes precedence; the base application is
    // only a fallback.
    GlicApplicationConfig appConfig = (GlicApplicationConfig)
       request.getAttribute(GlicAction.APPLICATION_KEY);
    if (appConfig == null) {
      appConfig = (GlicApplicationConfig)
      		getServletContext().getAttribute(GlicAction.APPLICATION_KEY+basePrefix);
    }
    return appConfig;
  }
  
  /**
   * Returns the GlicRequestProcessor to delegate request to
   * 1. Calls select application to cache the appConfig 
   * 2. call the processor through the appConfig
   * @param request
   * @param response
   */
  public void process(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {

	    // Selecting the application first stores its config in the request, so
	    // getApplicationConfig returns the prefix-specific config instead of the base one.
	    selectApplication(request, getServletContext());
	    GlicApplicationConfig appConfig = getApplicationConfig(request);
    
	    if(appConfig == null)
	    {
	       getLogger().error("[EAFramework]: method :process : Config is NULL within Process method ");  
	       throw new ServletException(" Configuration XML File is not set for this ServletRequest ");
	    }
           if ( getLogger().isDebugEnabled() )
    	       getLogger().debug("[EAFramework]: method :process : ServletName is: "+getServletName());
	     
	   // Controllers are looked up by servlet name, so one application config can serve several
	   // servlets.
	   GlicControllerConfig controllerConfig = appConfig.getControllerConfig(getServletName());       
	    
	   if( controllerConfig == null )
	   {
	       getLogger().error("[EAFramework]: method :process : Controller Config is NULL ");  
	       throw new ServletException(" Controller Config not available for this controller : "+ getServletName());
	   }
	    
	   GlicRequestProcessor processor = controllerConfig.getProcessorInstance();
	   if( processor == null )
    	{
	       getLogger().error("[EAFramework]: method :process : Processor is NULL ");        	   
	       throw new ServletException(" Request Processor not available for this controller : "+ getServletName());
        }
        else if ( getLogger().isDebugEnabled() )
    	       getLogger().debug("[EAFramework]: method :process : Processor is: "+ processor.getClass().getName());
	     
       // The user profile is bound before the processor runs, so actions can rely on it being in
       // the request.
       populateUserProfile(request, appConfig.getApplicationID());              	
       //Call the custom request processor
       processor.process(request, response);
	        
  }

 /**
 * This method takes care of initializing the UserProfile class if needed
 * and binding it to the session, and the request.
 * This is done once the reference to the current application has been successfully initialized
 * @param request
 * @param applicationID
 */  
public void populateUserProfile(HttpServletRequest request,String applicationID) throws ServletException {

    // find the session
    // find the user profile,
    // if it isn't already there, create it using glic framework factory   
    HttpSession session = request.getSession();	

    // getSession creates a session if none exists, so a profile is always tied to a session.
    UserProfile userProfile = userProfileManager.getUserProfile(session);

    // not yet available in session. attempt to create it and bind to the session( if needed and to the request).
    if(userProfile == null)
    	 
    {    		
    		try
    		{
    			// Any factory failure is rethrown with only its message, so the original stack
    			// trace is not kept.
    			userProfile = userProfileManager.getFactory().createInstance(applicationID,request);
    		}
	   	    catch(Exception e)
		    {
	   	    	throw new ServletException(e.getMessage());
		    }
    		userProfileManager.setUserProfile(userProfile, session);
    		
    }
    // The profile is bound to the request on every call, even when it already came from the
    // session.
    userProfileManager.setUserProfile(userProfile, request);    	
    
 }


 /** 
  * Returns the servlet path
  * @param request
  * @return String
  */
 protected String getServletPath(HttpServletRequest request) {   
   return request.getServletPath();
 }
 
 
  /**
  * Selects configurations for the current servlethttp request.<br>
  */
public void selectApplication(HttpServletRequest request,ServletContext servletContext) {
   
    // Select the application whose path maps the longest matching
	// substring of the actual request URI
    String servletPath = getServletPath(request);
    // The longest prefix that starts the servlet path wins; with prefixes "/a" and "/a/b", the
    // path "/a/b/x" selects "/a/b". If no prefix is longer than basePrefix, basePrefix stays
    // selected.
    String match = basePrefix;	
    String matchPath = servletPath;
    String prefixes[] = getApplicationPrefixes(servletContext);
     
    int length = 0;
    for (int i = 0; matchPath != null && i < prefixes.length; i++) {
      if (matchPath.startsWith(prefixes[i])) {
        if ((match.length() < prefixes[i].length())) {
          match = prefixes[i];
        }
      }
    }
    
    GlicApplicationConfig appConfig = (GlicApplicationConfig)
    		servletContext.getAttribute(GlicAction.APPLICATION_KEY+match);
    		
    if ( getLogger().isDebugEnabled() )
    	 getLogger().debug("[EAFramework]: method :selectApplication : Prefix is: "+match);
    
    // When no config exists for the match, the request attribute is left unset and the base
    // application is used.
    if (appConfig != null)
      request.setAttribute(GlicAction.APPLICATION_KEY, appConfig);
    GlicMessageResources resources = (GlicMessageResources)
    		servletContext.getAttribute(GlicAction.MESSAGES_KEY+match);
    if (resources != null)
      request.setAttribute(GlicAction.MESSAGES_KEY,resources);
  }

  /**
   * Return a String array consisting of the context-relative paths for each
   * initialized application.
   */
  protected String[] getApplicationPrefixes(ServletContext servletContext) {
    // The prefix list is built once and cached in the context; applications stored later are not
    // seen until that attribute is removed.
    String prefixes[] = (String[])
    		servletContext.getAttribute(PREFIXES_KEY);
    if (prefixes != null)
      return (prefixes);
    ArrayList list = new ArrayList();
    Enumeration names = servletContext.getAttributeNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      if (!name.startsWith(GlicAction.APPLICATION_KEY))
        continue;
      GlicApplicationConfig config = (GlicApplicationConfig)
      		servletContext.getAttribute(name);
      String prefix = name.substring(GlicAction.APPLICATION_KEY.length());
      // The base entry with an empty prefix is left out, since basePrefix is the starting match
      // anyway.
      if (prefix.length() > 0)
        list.add(prefix);
    }
    prefixes = (String[]) list.toArray(new String[list.size()]);
    servletContext.setAttribute(PREFIXES_KEY, prefixes);
    return (prefixes);
  }
  

  
  /**
   * Takes care of checking and involking a multi part request wrapper.
   *  
 * @param request
 */
protected HttpServletRequest processMultipart(HttpServletRequest request) {
	
	boolean isMultipart = false;
	// Only a POST with a multipart/form-data content type is wrapped; every other request is
	// returned unchanged.
	if("POST".equals(request.getMethod()))
	{
	  String contentType = request.getContentType();
	  if ((contentType != null) &&
	      (contentType.startsWith("multipart/form-data")))
	      isMultipart = true;
	} 
	
	if(isMultipart)
		return new ViewMultipartRequestWrapper(request);
	else
		return request;
}
  
  /** 
   * This method handles displaying the actual jsp
   */
  public void processView(HttpServletRequest request, HttpServletResponse response,ServletContext context)
      throws ServletException, IOException {
  	
    String fileName = null;
    Object resultData = null;
    String contentType = null;
    
    // in any case the request has to be wrapped for file parsing integration
    request = processMultipart(request);
    GlicAction action = (GlicAction) request.getAttribute("com.welvalia.ea.framework.globals.GLIC_ACTION");
    if( action != null)
    {
    	//appends the added data to the request. ( usually controlled from the subclass )
    	action.appendUIData(request,response);
    	// get rid of it
    	request.removeAttribute("com.welvalia.ea.framework.globals.GLIC_ACTION");   
    }

    // file and state management
    fileName = (String) request.getAttribute(GlicAction.FILE_NAME);
    GlicForward forward = (GlicForward) request.getAttribute(GlicAction.GLIC_ACTION_FORWARD);  
    contentType  = (String) request.getAttribute(GlicAction.CONTENT_TYPE);
    // An explicit CONTENT_TYPE attribute takes precedence over the type declared by the forward.
    if(( contentType == null ) && ( forward != null))
    		contentType = forward.getContentType();
    
    resultData = request.getAttribute(GlicAction.RESULT_DATA);
    
    ErrorDisplayHandler errorDisplayHandler = null;    
    // retrieve messages if any

	if ( hasErrors(request) )
	{
	  errorDisplayHandler = new ErrorDisplayHandler();
	  errorDisplayHandler.init((GlicErrors) request.getAttribute(GlicAction.ERROR_KEY), resultData, contentType, fileName);
	  errorDisplayHandler.processState(request,response,context);
	  // overrides the render request
	  contentType = errorDisplayHandler.getContentType();
	  fileName = errorDisplayHandler.getFileName();
      // set back the filename display if forwarding to new renderer
	  request.setAttribute(GlicAction.FILE_NAME,fileName); 		
	 }      	
	
     ResponseProxy responseProxy = new ResponseProxy(response);
     responseProxy.setContentType(contentType);     
     // The renderer is chosen from the file name only after error handling, so an error page can
     // switch to a different renderer.
     IRenderer renderer = RenderFactory.getRendererInstance(context,responseProxy,fileName);
     
     if ( !hasErrors(request) )
     	renderer.render(resultData, request, responseProxy);     
     else
     	renderer.renderError(errorDisplayHandler, request, responseProxy);
    
     // The proxy buffers the output; nothing reaches the client until processResponse marshals it,
     // and close must follow.
     processResponse(request,responseProxy);
     
     
     responseProxy.close();
     responseProxy = null;
                   
      
     }
     
     protected void processResponse(HttpServletRequest request, ResponseProxy responseProxy) throws IOException {

         // Flush the content
         responseProxy.marshall();

     }
     
     
   /**
    * Returns true if the request holds any errors.
    */
   private boolean hasErrors(HttpServletRequest request) {
  	// try to retrieve the error
	GlicErrors errors = (GlicErrors)request.getAttribute(GlicAction.ERROR_KEY);
	// An empty error set counts as no errors, so the normal render path is used.
	if(( errors != null ) && !errors.empty())  	
		return true; // errors are locked in the request
	
	return false;
   }  
   
   
// ---------------------------------------------------------- Accessors
	  
  protected ServletContext getServletContext() {
  	return servletContext;
  }

  protected void setServletContext(ServletContext servletContext) {
   	this.servletContext = servletContext;
  }

  protected String getServletName() {
    return servletName;
  } 
  
}
