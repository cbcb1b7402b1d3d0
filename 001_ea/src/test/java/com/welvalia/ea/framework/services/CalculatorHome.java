/*
 * EJB home interface that creates a Calculator holding the base that its bean adds.
 */
package com.welvalia.ea.framework.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CalculatorHome extends EJBHome {

	public Calculator create(Integer base) throws RemoteException, CreateException;
}
