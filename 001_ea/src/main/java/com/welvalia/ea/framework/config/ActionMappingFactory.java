package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.resources.ResourceUtility;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * Factory class for ActionMapping implementations.
 */
final class ActionMappingFactory extends AbstractObjectCreationFactory {

	public Object createObject(Attributes attributes) {
		// Identify the name of the class to instantiate
		String className = attributes.getValue("className");
		// When there is no className attribute, the class comes from the application config on top
		// of the digester stack.
		if (className == null) {
			GlicApplicationConfig ac = (GlicApplicationConfig) this.digester
					.peek();
			className = ac.getActionMappingClass();
		}
		// Instantiate the new object and return it

		Object actionMapping = null;
		// If creation fails, the error is logged and null is returned to the digester.
		try {
			actionMapping = ResourceUtility.newInstance(className);

		} catch (Exception e) {
			this.digester.getLogger().error(
					"ActionMappingFactory.createObject: ", e);
		}
		return actionMapping;

	}

}
