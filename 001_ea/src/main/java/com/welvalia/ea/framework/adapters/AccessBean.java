package com.welvalia.ea.framework.adapters;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Groups named methods of one adapter; executeMethod calls a public method of a subclass whose
 * name matches a configured method and that takes a single List.
 */
public class AccessBean { 
   
    /** The name of the bean */
    protected String name;

    /** Set of the methods available by this bean */
    private Map methods = new HashMap();
    
	private GlicAdapter adapter;
    
	/** The property file used by the resource bean*/
	private String propertyFileName;
    
	/** resource beanProps object */
    public ResourceBundle beanProps;
    
   
    /** 
     * Apache Commons logging engine 
     */
    protected static transient Log log = LogFactory.getLog(AccessBean.class.getName());
    
    // ---------------------------------------------------------- Methods


    public String  executeAsXML(String methodName, List parameters) throws GlicException {
		return null;
	} 
	
    
   /**
    * Get an Interaction from the adapter
    */
   protected Interaction getInteraction() {
   	return getAdapter().getInteraction();
   }
    
    /**
     * Adds a method configuration bean at the end of the list of methods 
     * @param method method configuration bean to add.
     */
    public void addMethod(Method method) {
        // The back-reference is set before storing so the method can reach this bean, and through
        // it the adapter, once registered.
        method.setBean(this);
        // Keyed by name, so a second method with the same name replaces the first; a null name is
        // accepted by HashMap.
        methods.put(method.getName(), method);
    }
    
    /**
     * Returns the java.util.Collection of methods available for this bean. 
     * @returns the java.util.Collection of methods available for this bean
     */
    public Collection getMethods() {
        // This is a live view of the map, not a copy; later addMethod calls show up in it.
        return methods.values();
    }
    
    
	public String getName() {
		return name;
	}


	public void setMethods(Map methods) {
		this.methods = methods;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public GlicAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(GlicAdapter adapter) {
		this.adapter = adapter;
	}

	public String getPropertyFileName() {
		return propertyFileName;
	}

	public void setPropertyFileName(String propertyFileName) {
		this.propertyFileName = propertyFileName;
	}


	public ResourceBundle getBeanProps() {
		return beanProps;
	}

	public void setBeanProps(ResourceBundle beanProps) {
		this.beanProps = beanProps;
	}
	
	protected InteractionSpec getInteractionSpec(Method method){
		// Throws NullPointerException if no adapter has been set or the adapter type is null.
		return InteractionSpecFactory.getInteractionSpec(this.adapter.getType(), method, this.beanProps);
	}
	

	/**
	 * Look for a method definition among the methods of this bean and return it.
	 *
	 * @param name method name
	 * @returns the method definition.
	 */
	public Method getMethod(String name) {
		return (Method) methods.get(name);
	}	
	
	/**
	 * The method executes a given method using reflection.
	 *
	 * @param name method name
	 * @returns bean response object. 
	 */
	public Object executeMethod(String name, List inData) throws GlicException{

		Object outData = null;
		Class[] parameterTypes = new Class[]{ java.util.List.class };
		Object [] arguments = new Object[] { inData };
		java.lang.reflect.Method mtd = null;
		
		try{
			// Only public methods taking exactly one java.util.List are found, including inherited
			// ones.
			mtd = this.getClass().getMethod(name, parameterTypes);
			if(log.isDebugEnabled()) {
				log.debug("Inside AccessBean.executMethod - " + 
				"process method: " + mtd.getName());
			}
			// Any failure, including a missing method or an exception thrown inside the invoked
			// method, ends up in the catch below.
			outData = mtd.invoke(this, arguments);
		}catch(Exception ie){
			GlicErrors errors = new GlicErrors();
			// The cause is kept only as its message; for an InvocationTargetException that message
			// is often null.
			GlicError error = new GlicError(Internals.getInternalResources(), "METHOD_EXECUTION_USING_REFLECTION_FAILED", ie.getMessage(), ie.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		return outData;
	}
	

    public void doStartup(GlicApplicationConfig glicApplicationConfig) throws Exception{
        
        setResources(glicApplicationConfig);

    }	
    
    
	public void setResources(GlicApplicationConfig glicApplicationConfig) throws Exception {
		// With no file of its own, the bean shares the adapter's already loaded bundle and skips
		// loading; this relies on the adapter having started first.
		if (propertyFileName == null) {
			if (adapter.getPropsFileName() == null) {
				throw new Exception("propertyFileName property is missing at JDBCAdapter level.");
			}
			else {
				propertyFileName = adapter.getPropsFileName();
				beanProps = adapter.getAdapterProps();
				return;
			}
		}
		
		ClassLoader loader = null;
		
		try{
			if(log.isDebugEnabled()) { log.debug("AccessBean: Inside setResources with " + propertyFileName); }			

			try {
				loader = glicApplicationConfig.getCallerClassLoader();
				if (loader == null) {
					// Thrown so that a missing caller loader falls through to the same fallback
					// chain as a missing bundle.
					throw new MissingResourceException("Caller Class loader is NULL", "Ignore", "Ignore");
				}
				beanProps = ResourceBundle.getBundle( propertyFileName, Locale.getDefault(), loader);
			}
			catch (MissingResourceException mre) {
				try {
					// Second attempt uses the thread context loader; the third uses the loader of
					// this class, and its failure propagates.
					beanProps = ResourceBundle.getBundle( this.propertyFileName, Locale.getDefault(), Thread.currentThread().getContextClassLoader());
				} catch (MissingResourceException mre1) {
					beanProps = ResourceBundle.getBundle( this.propertyFileName, Locale.getDefault(), this.getClass().getClassLoader());
				}				
			}

		}catch(Exception e){
			if(log.isErrorEnabled()) { log.error("Error occurred in beanProps: is NULL " + propertyFileName, e); }
			// Rethrown after logging, so a missing bundle aborts startup.
			throw e;
		}
	}  	
    
    
}
