/*
 * EJB home interface that creates the remote object of the processor bean.
 */
package com.welvalia.ea.framework.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcessorHome extends EJBHome {

	public ProcessorRemote create() throws RemoteException, CreateException;
}
