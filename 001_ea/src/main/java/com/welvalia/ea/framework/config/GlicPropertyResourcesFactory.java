/*
 * Struts message-resources factory that creates GlicPropertyResources for a config name, passing
 * along the inherited returnNull flag. Constructing one sets the shared static
 * MessageResourcesFactory.factoryClass to this class, which changes the class used by later
 * factory lookups.
 */
package com.welvalia.ea.framework.config;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;
import org.apache.struts.util.PropertyMessageResourcesFactory;

public class GlicPropertyResourcesFactory extends PropertyMessageResourcesFactory {

    public GlicPropertyResourcesFactory(){
        super();
        MessageResourcesFactory.factoryClass = "com.welvalia.ea.framework.config.GlicPropertyResourcesFactory";
    }
	/** Return the PropertyResources instance.
	 * 
	 * @param config
	 */
    public MessageResources createResources(String config) {
        return new GlicPropertyResources(this, config, returnNull);
    }
    
    /** getter
     * 
     * @return boolean
     */
	public boolean getReturnNull() {
		return returnNull;
	}
	
	/** setter
	 * 
	 * @param returnNull
	 */
	public void setReturnNull(boolean returnNull) {
		this.returnNull = returnNull;
	}	
	
	public static String getFactoryClass() {
		return MessageResourcesFactory.factoryClass;
	}

	public static void setFactoryClass(String aFactoryClass) {
		MessageResourcesFactory.factoryClass = aFactoryClass;

		// Clearing the cached class makes the next factory creation load the class named in
		// aFactoryClass rather than reuse the previous one.
		MessageResourcesFactory.clazz = null;

	}
    
}
