/*
 * Base class for a named back-end adapter whose type is "jdbc" or "cics". It holds the adapter's
 * JNDI name, an optional property file and the access beans that the abstract addAccessBean
 * registers. doStartup first stores the application config, then loads adapterProps from the
 * property file, then starts each access bean. That order matters because an AccessBean with no
 * property file of its own copies this adapter's file name and bundle. getInteraction passes the
 * type and JNDI name to InteractionFactory to get an Interaction.
 */
package com.welvalia.ea.framework.adapters;

import com.welvalia.ea.framework.config.GlicApplicationConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.resource.cci.Interaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GlicAdapter {

    /** 
     * Apache Commons logging engine 
     */
    protected static transient Log log = LogFactory.getLog(GlicAdapter.class.getName());

    private String name;
    private String type;
    private String jndiName;
    private String propertyFileName;
    
    /** Holds the access beans of this adapter */
    protected Map accessBeans = new HashMap();

    /**
	 * Pointer back to glicApplicationConfig
     */
    private GlicApplicationConfig glicApplicationConfig;
    
    /**
     * The configuration properties file for the Adapter
     */
    public ResourceBundle adapterProps = null;
    
	/**
	 * Called by the Digester for each accessBean element under the adapter; each subclass decides
	 * how the bean is stored in accessBeans.
	 */
	public abstract void addAccessBean(AccessBean accessBean);
	

	public String getJndiName() {
		return jndiName;
	}


	public String getName() {
		return name;
	}

	/**
	 * Named differently from setPropertyFileName; AccessBean reads it to decide whether to fall
	 * back on this adapter's bundle.
	 */
	public String getPropsFileName(){
		return propertyFileName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setPropertyFileName(String propertyFileName) {
		this.propertyFileName = propertyFileName;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Interaction getInteraction(){
		return InteractionFactory.getInteraction(getType(), getJndiName());
	}

	public ResourceBundle getAdapterProps() {
		return adapterProps;
	}

	
	public void setAdapterProps(ResourceBundle adapterProps) {
		this.adapterProps = adapterProps;
	}

	public GlicApplicationConfig getGlicApplicationConfig() {
		return glicApplicationConfig;
	}

    
	public void setGlicApplicationConfig(GlicApplicationConfig glicApplicationConfig) {
		this.glicApplicationConfig = glicApplicationConfig;
	}
	
	
    public void doStartup(GlicApplicationConfig glicApplicationConfig) throws Exception{
        
    	// Must run before setResources, which reads the caller class loader from this stored field
    	// rather than from its argument.
    	this.setGlicApplicationConfig(glicApplicationConfig);
    	
    	// read adapter configuration if necessary.
        this.setResources(glicApplicationConfig);

        // accessBeans is protected, so a subclass may have replaced it; null means there are no
        // beans to start.
        if (this.accessBeans == null) { return; }
    	
    	AccessBean aBean = null;
    	Iterator beanIter = this.accessBeans.values().iterator();
    	while (beanIter != null && beanIter.hasNext()) {
                        aBean = (AccessBean)beanIter.next();
                        aBean.doStartup(glicApplicationConfig);
        }
    }	

// -------------------------------------------------------------------------------

    private void setResources(GlicApplicationConfig glicApplicationConfig) {
		// With no property file configured, adapterProps keeps its current value, null by default.
		if (propertyFileName == null) {
				return;
		}
		
		ClassLoader loader = null;
		
		try{

			// The lookup tries the caller's loader, then the thread context loader, then the
			// loader of this class. A null caller loader is turned into a MissingResourceException
			// so that it enters the same fallback chain.
			try {
				loader = this.glicApplicationConfig.getCallerClassLoader();
				if (loader == null) {
					throw new MissingResourceException("Caller Class loader is NULL", "Ignore", "Ignore");
				}
				adapterProps = ResourceBundle.getBundle( propertyFileName, Locale.getDefault(), loader);
			}
			catch (MissingResourceException mre) {
				try {
					adapterProps = ResourceBundle.getBundle( this.propertyFileName, Locale.getDefault(), Thread.currentThread().getContextClassLoader());
				} catch (MissingResourceException mre1) {
					adapterProps = ResourceBundle.getBundle( this.propertyFileName, Locale.getDefault(), this.getClass().getClassLoader());
				}
			}

		}catch(Exception e){
			// A failure of the last loader is logged and not rethrown, so startup continues with
			// adapterProps unchanged.
			if(log.isErrorEnabled()) { log.error(e); }
			if(log.isErrorEnabled()) { log.error("Error occurred in beanProps: is NULL " + propertyFileName); }
		}
    }
}
