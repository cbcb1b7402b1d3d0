/*
 * Callback contract taking one GlicMessage; implementations may throw RemoteException.
 */
package com.welvalia.ea.framework.services.messaging;

import java.rmi.RemoteException;

public interface MessageProcessor
{
	public void onMessage(GlicMessage message) throws RemoteException;
}
