package com.welvalia.ea.framework.adapters.cics;

import com.welvalia.ea.framework.util.JNDIFactory;
import com.ibm.connector2.cics.ECIConnectionFactory;
import com.ibm.connector2.cics.ECIConnectionSpec;

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;

public class CICSInteractionFactory
{
	public static Interaction getCICSInteraction(String jndiName)
	{
		// This instance is replaced by the lookup result and only serves as a default.
		ECIConnectionFactory cf = new ECIConnectionFactory();
		Interaction eciInt = null;
		try
		{
			//	 Perform JNDI lookup to get ConnectionFactory
			cf = (ECIConnectionFactory) 
				  JNDIFactory.lookup(jndiName);
			// Create an ECIConnectionSpec as input for getConnection method
			ECIConnectionSpec cs = new ECIConnectionSpec();
			// Obtain a JCA 1.0-compliant Connection
			Connection eciConn = cf.getConnection(cs);
			// Create an Interaction which represents a single ECI call
			eciInt = eciConn.createInteraction();
		}
		catch (Exception e)
		{
			// Any lookup or connection failure is logged and null is returned, so callers must
			// check the result.
			e.printStackTrace();
		}
		return  eciInt;
	}
}
