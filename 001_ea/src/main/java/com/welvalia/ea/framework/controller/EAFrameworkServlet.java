package com.welvalia.ea.framework.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the Framework base servlet, derive from it as illustrated below

public class ControllerServlet extends EAFrameworkServlet 

 */


public class EAFrameworkServlet extends HttpServlet {
  
//the servlet contains a concrete EAFramework class
  private EAFrameworkWeb framework = null;

  //passes itself to the framework to access it's content
  public EAFrameworkServlet() {
     super();
     // The framework is built in the constructor, before the container calls init, so
     // getServletContext and the servlet name are not read here; EAFrameworkWeb.init reads them
     // later.
     framework = new EAFrameworkWeb(this);
  }

  
  public void init() throws ServletException {
    //initialize the framework itself    
    framework.init();
  }

 
  //service methods are implemented to call the framework
  // this can be overridden
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
     throws  ServletException, IOException {
    // POST and GET share one path, so a request is handled the same way whatever its method.
    framework.process(request, response);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) 
     throws  ServletException, IOException {
    framework.process(request, response);
  }
  

  protected EAFrameworkWeb getFramework() { return framework; }
  /**
   * Replacing the framework after init leaves the new instance uninitialized unless its init is
   * called too.
   */
  protected void setFramework(EAFrameworkWeb framework) { this.framework = framework; }
  
}
