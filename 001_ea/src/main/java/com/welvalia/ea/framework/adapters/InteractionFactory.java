/*
 * Maps an adapter type string to the matching type-specific factory and returns that factory's
 * Interaction for a JNDI name.
 */
package com.welvalia.ea.framework.adapters;

import com.welvalia.ea.framework.adapters.cics.CICSInteractionFactory;
import com.welvalia.ea.framework.adapters.jdbc.JDBCInteractionFactory;

import javax.resource.cci.Interaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class will return to the caller the correct Interaction object.
 */
public class InteractionFactory {
	
    protected static transient Log log = LogFactory.getLog(InteractionFactory.class.getName());
    
	public static Interaction getInteraction(String resourceType, String jndiName){
		Interaction it = null;
		// resourceType must be non-null; any value other than "jdbc" or "cics" leaves it null, and
		// null is returned.
		if (resourceType.equals("jdbc")) {
			it = JDBCInteractionFactory.getJDBCInteraction(jndiName);
		}
		if (resourceType.equals("cics")) {
			it = CICSInteractionFactory.getCICSInteraction(jndiName);
		}
		return it;
	}
}
