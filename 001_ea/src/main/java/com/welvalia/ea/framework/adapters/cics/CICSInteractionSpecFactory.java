package com.welvalia.ea.framework.adapters.cics;

import com.welvalia.ea.framework.adapters.Method;
import com.ibm.connector2.cics.ECIInteractionSpec;

import java.util.ResourceBundle;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

/**
 * @see javax.resource.cci.InteractionSpec
 */
public class CICSInteractionSpecFactory
{
	public static InteractionSpec getCICSInteractionSpec(
		Method method,
		ResourceBundle beanProps)
	{
		ECIInteractionSpec eSpec = null;
		// Set up an ECIInteractionSpec to indicate how to make the call
		eSpec = new ECIInteractionSpec();
		// The method's bean must be a CICSAccessBean, otherwise this throws ClassCastException.
		CICSAccessBean bean = (CICSAccessBean) method.getBean();
		// Set the length of the COMMAREA to send to CICS
		eSpec.setCommareaLength(bean.getCommareaSize());
		// The reply length equals the request length, because the same commarea buffer carries
		// both directions.
		eSpec.setReplyLength(bean.getCommareaSize());
		// Set the name of the CICS program
		eSpec.setFunctionName(bean.getProgramName());
		// Set the Interaction Verb
		try
		{
			eSpec.setInteractionVerb(
				InteractionSpec.SYNC_SEND_RECEIVE);
		}
		catch (ResourceException re)
		{
			// If setting the verb fails, the spec is still returned with its default verb.
			re.printStackTrace();
		}
		return eSpec;
	}
}
