/*
 * Starts and stops the JMS message listeners listed in the application configuration. Each method
 * fetches that configuration from EAServicesFramework on every call and walks the array returned
 * by findJMSListeners, so the methods share no state and can be called in any order. Every
 * Throwable is logged rather than thrown to the caller.
 */
package com.welvalia.ea.framework.services.messaging;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.services.EAServicesFramework;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListenerControl implements IListenerControl {

    protected static final transient Log log =
            LogFactory.getLog(ListenerControl.class);


	public void startListeners() {
    
        try {
            GlicApplicationConfig appConfig = EAServicesFramework.getAppConfig();
            GlicMessageListener[] listeners = appConfig.findJMSListeners();
            GlicMessageListener listener = null;
            
            // A listener that fails to start is logged, and the listeners after it are started.
            for (int i = 0; i < listeners.length; i++) {
                listener = listeners[i];
                try {
                    listener.start();
                } catch (Exception e) {
                    log.error(e);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Listener starup complete");
            }
        } catch (Throwable e) {
            // Catching Throwable, not just Exception, also logs failures of the configuration
            // lookup itself, so callers never see an error from startup.
            log.error(e);
        }
    
    }

	public void stopListeners() {
        try {
            GlicApplicationConfig appConfig = EAServicesFramework.getAppConfig();
            GlicMessageListener[] listeners = appConfig.findJMSListeners();
            GlicMessageListener listener = null;
    
            // Unlike in startListeners, there is no catch around each listener here: the first
            // stop that throws ends the loop, the remaining listeners are left running, and the
            // outer catch only logs.
            for (int i = 0; i < listeners.length; i++) {
                listener = listeners[i];
                listener.stop();
            }
            if (log.isDebugEnabled()) {
                log.debug("JMS Listeners are stopped");
            }
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * Runs the same loop as startListeners, calling start on every configured listener again and
     * logging each failure on its own so the rest are still started.
     */
    public void refresh() {
        try {
            GlicApplicationConfig appConfig = EAServicesFramework.getAppConfig();
            GlicMessageListener[] listeners = appConfig.findJMSListeners();
            GlicMessageListener listener = null;
    
            for (int i = 0; i < listeners.length; i++) {
                listener = listeners[i];
                try {
                    listener.start();
                } catch (Exception e) {
                    log.error(e);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("JMS Listeners are stopped");
            }
        } catch (Throwable e) {
            log.error(e);
        }
    }

}
