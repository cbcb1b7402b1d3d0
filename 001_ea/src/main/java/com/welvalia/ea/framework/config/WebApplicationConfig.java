/*
 * Extends GlicApplicationConfig with the web application's servlet context, passing the prefix to
 * the superclass constructor and exposing the context through a getter and setter.
 */
package com.welvalia.ea.framework.config;

import javax.servlet.ServletContext;

public class WebApplicationConfig extends GlicApplicationConfig  {
    private ServletContext servletContext = null;

    public WebApplicationConfig(String prefix, ServletContext context) {
        super( prefix );
        servletContext = context;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext( ServletContext context ) {
        servletContext = context;

    }

}
