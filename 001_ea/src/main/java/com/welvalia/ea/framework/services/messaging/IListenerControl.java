package com.welvalia.ea.framework.services.messaging;

import java.rmi.RemoteException;

/**
 * IListenerControl creates the interface for refresh, start and stop listeners.
 *
 */
public interface IListenerControl {

	/**
	 * Start Listeners for the application server.
	 * This should not abort other processing if it sees an error, instead just
	 * log and continue. We want to eventually reach a state where the successfully
	 * started listeners are listenersOK map, while not successfully started ones
	 * will be in listenersERROR
	 */
	public void startListeners() throws RemoteException;

	/**
	 * Stop Listeners for the application server.
	 * This only stops the listeners, and removes them from listenersOK and adds it to the listenersERROR
	 * 
	 */
	public void stopListeners() throws RemoteException;
	
	 /**
     * Refresh Listeners for the application server.
     * This should start the listeners not in listenersOK and stop the listeners not in listenersERROR
     * This should not abort other processing if it sees an error, instead just
     * log and continue. We want to eventually reach a state where the successfully
     * started listeners are listenersOK map, while not successfully started ones
     * will be in listenersERROR
     */
    public void refresh() throws RemoteException;
	
	
}
