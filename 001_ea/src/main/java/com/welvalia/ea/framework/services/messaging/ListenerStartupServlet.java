/*
 * Ties the JMS listeners to this servlet's lifecycle: init starts them when the container loads
 * the servlet, and destroy stops them when the servlet is taken out of service.
 */
package com.welvalia.ea.framework.services.messaging;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This servlet activates the application startup sequence to include listeners.
 */
public class ListenerStartupServlet extends HttpServlet {
	protected static transient Log log =
		LogFactory.getLog(ListenerStartupServlet.class);
	/**
 * Constructor for ListenerStartupServlet.
 */
	public ListenerStartupServlet() {
		super();
	}
	/**
	 * Starts the JMS listeners.
	 */
	public void init() throws ServletException {
        try {
            // ListenerControl keeps no instance state, so the separate instances made here and in
            // destroy act on the same configured listeners.
            IListenerControl listenerControl = new ListenerControl();
            listenerControl.startListeners();
            log.info("Listener Starup Complete");
        } catch (Exception e) {
            log.error(e);
        }
        

	}
	
	public void destroy() {
        try {
            IListenerControl ctrl = new ListenerControl();
            ctrl.stopListeners();
            log.info("Listener Shutdown Complete");
        } catch (Exception e) {
            log.error(e);
        }
    }

}
