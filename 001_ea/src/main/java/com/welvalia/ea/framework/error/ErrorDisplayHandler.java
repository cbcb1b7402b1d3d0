package com.welvalia.ea.framework.error;

import com.welvalia.ea.framework.util.History;
import com.welvalia.ea.framework.util.HistoryMap;
import com.welvalia.ea.framework.view.IRenderer;
import com.welvalia.ea.framework.view.RenderFactory;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An error display handler would be used by a handler 
 * which has to display an error or return the error
 * in form of a generated document
 */
public class ErrorDisplayHandler {
  private String contentType;
	private Object resultData;
	private String fileName;
	private GlicErrors errors;
	
	public void init(GlicErrors errors, Object resultData, String contentType, String fileName) {
		this.resultData = resultData;
		this.contentType = contentType;
		this.fileName = fileName;
		this.errors = errors;
	}
	
	/**
	 * errors must be set through init or setErrors first. In the previous-page state the page is
	 * rendered again from history. The throw state turns all messages into a ServletException. Any
	 * other state does nothing here.
	 */
	public void processState(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws ServletException {
	  int state = errors.getState();
 	  
 	  switch (state) {
	  	case GlicErrors.STATE_PREVIOUS_PAGE:
	  		processPreviousPageState(request, response, context);
	   		break;
	  	case GlicErrors.STATE_THROW_AS_EXCEPTION:
	  		if (errors != null)
	  		   throw new ServletException(new GlicException(errors).getMessage());
	  		else
	  		   throw new ServletException("No errors found. However an error has occured");
	  	default:
	  		break;
	  	}
	}
	
   /**
    * Returns null, not an empty iterator, when no error container is set.
    */
   public Iterator getErrors(short level) {
   	  if (errors == null)
   	   	 return null;
   	  return errors.getErrors(level);
   }

   public Iterator getUnvisitedErrors() {
   	  if (errors == null)
   	   	 return null;
   	  return errors.getUnvisitedErrors();
   }

   
   /**
    * Raises only. An unvisited error below toLevel is lifted to it. Visited errors, and errors
    * already at or above toLevel, keep their level.
    */
   public void upgradeErrorLevels(short toLevel) {
  	  if (errors == null)
	   	 return;
	  
	  // * called to upgrade the level of AVAILABLE but !VISITED errors *
	  
	  Iterator iterator = errors.get();
	  while(iterator.hasNext()) {
	  	 GlicError error = (GlicError)iterator.next();
	  	 if (error.isVisited() == false) {
	  	 	if ( error.getErrorLevel() < toLevel )
	  	 	   error.setErrorLevel(toLevel);
	  	 }
	  }
   }
   
	/**
	 * Getter for property contentType.
	 * @return Value of property contentType.
	 */
	public String getContentType() {
		return contentType;
	}
	
	/**
	 * Setter for property contentType.
	 * @param contentType New value of property contentType.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Getter for property resultData.
	 * @return Value of property resultData.
	 */
	public Object getResultData() {
		return resultData;
	}
	
	/**
	 * Setter for property resultData.
	 * @param resultData New value of property resultData.
	 */
	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}
	
	/**
	 * Getter for property fileName.
	 * @return Value of property fileName.
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Setter for property fileName.
	 * @param fileName New value of property fileName.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Getter for property errors.
	 * @return Value of property errors.
	 */
	public GlicErrors getErrors() {
		return errors;
	}
	
	/**
	 * Setter for property errors.
	 * @param errors New value of property errors.
	 */
	public void setErrors(GlicErrors errors) {
		this.errors = errors;
	}
	
	private void processPreviousPageState(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws ServletException {
	 	HistoryMap historyMap = HistoryMap.getHistoryMap(request);
    	long key = HistoryMap.getPageKey(request);
    	History history = historyMap.getHistory(key);
    	// Without a stored page the state switches to throw, and the nested processState call
    	// always throws.
    	if (history == null) {
 		   errors.setState(GlicErrors.STATE_THROW_AS_EXCEPTION);
 		   processState(request, response, context);
 		   return;
  	    }
   	    // History is put back on the request before rendering so the renderer sees it.
   	    History.setHistory(history,request);	
		    
   	    try {
	  	    // The renderer writes into the proxy, so the output is captured. Afterwards
	  	    // contentType and resultData hold the rendered result, and fileName is cleared.
	  	    ResponseProxy responseProxy = new ResponseProxy(response);
			responseProxy.setContentType(history.getContentType());
			fileName = history.getFileName();
	  	    // The file name is published on the request before the renderer for it is picked.
	  	    request.setAttribute("com.welvalia.ea.framework.view.FILE_NAME",fileName);
	  	    IRenderer renderer = RenderFactory.getRendererInstance(context, responseProxy, fileName);
            renderer.render(history.getData(), request, responseProxy);
                
            contentType = responseProxy.getContentType();
            resultData = responseProxy.getData();
            fileName = null;
            
            responseProxy.close();
            responseProxy = null;
         }
         catch(Exception e) {
 		    // Any rendering failure becomes a ServletException through the throw state, so this
 		    // method does not return normally from here.
 		    errors.setState(GlicErrors.STATE_THROW_AS_EXCEPTION);
 		    processState(request, response, context);
         }
	  }		
}
