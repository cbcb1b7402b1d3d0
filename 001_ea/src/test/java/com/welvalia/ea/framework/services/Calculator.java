/*
 * EJB remote interface whose add method ServicesTest calls through findEJB.
 */
package com.welvalia.ea.framework.services;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Calculator extends EJBObject {

	public int add(int value) throws RemoteException;
}
