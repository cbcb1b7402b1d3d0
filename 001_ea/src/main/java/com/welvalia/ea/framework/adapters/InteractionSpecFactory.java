/*
 * Picks the type-specific factory that builds an InteractionSpec for one configured Method,
 * passing along the resource bundle that AccessBean.getInteractionSpec supplies from the bean's
 * properties.
 */
package com.welvalia.ea.framework.adapters;

import com.welvalia.ea.framework.adapters.cics.CICSInteractionSpecFactory;
import com.welvalia.ea.framework.adapters.jdbc.JDBCInteractionSpecFactory;

import java.util.ResourceBundle;

import javax.resource.cci.InteractionSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class will return to the caller the correct InteractionSpec object.
 */
public class InteractionSpecFactory {

	protected static transient Log log = LogFactory.getLog(InteractionSpecFactory.class.getName());
	
	public static InteractionSpec getInteractionSpec(String resourceType, Method method, ResourceBundle resourceBundle){
		InteractionSpec is = null;
		// Same dispatch as InteractionFactory: a null resourceType throws NullPointerException and
		// an unknown one yields null.
		if (resourceType.equals("jdbc")) {
			is = JDBCInteractionSpecFactory.getJDBCInteractionSpec(method, resourceBundle);
		}
		if (resourceType.equals("cics")) {
			is = CICSInteractionSpecFactory.getCICSInteractionSpec(method, resourceBundle);
		}
		return is;
	}			
}
