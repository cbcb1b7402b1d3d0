package com.welvalia.ea.framework.services.messaging;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Adds the rules for the JMS listeners and their registered services to a {@link Digester}.
 *
 */
public class GlicListenersRuleSet extends RuleSetBase {
 
	/** 
	 * Method to add rules to Digester instance
	 * @param digester the Digester to add the rules to
	 */
	public void addRuleInstances(Digester digester) {
		// The "className" attribute of an element can override the class named here.
		digester.addObjectCreate( "glicApplication/listeners/jmsListener", "com.welvalia.ea.framework.services.messaging.GlicMessageListener", "className");
		digester.addSetProperties( "glicApplication/listeners/jmsListener");
		digester.addSetNext( "glicApplication/listeners/jmsListener", "addJMSListener", "com.welvalia.ea.framework.services.messaging.GlicMessageListener");
		// Each nested setProperty element sets the named property on the listener created just
		// above it.
		digester.addSetProperty( "glicApplication/listeners/jmsListener/setProperty", "property", "value");
		digester.addObjectCreate("glicApplication/listeners/jmsListener/registerService", "com.welvalia.ea.framework.services.messaging.ASyncServiceConfig", "className");
		digester.addSetProperties( "glicApplication/listeners/jmsListener/registerService");
		// Services are added to the enclosing listener, so this rule depends on the listener being
		// on the stack.
		digester.addSetNext( "glicApplication/listeners/jmsListener/registerService", "addRegisterService", "com.welvalia.ea.framework.services.messaging.ASyncServiceConfig" );
 	 
	}
}
