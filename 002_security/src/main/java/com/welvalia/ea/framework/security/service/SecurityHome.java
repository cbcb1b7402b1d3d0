package com.welvalia.ea.framework.security.service;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the Security session bean.
 */
public interface SecurityHome extends EJBHome {

	/**
	 * create is the only way this home gives a Security reference.
	 */
	public Security create() throws RemoteException, CreateException;
}
