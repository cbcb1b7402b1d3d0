/*
 * Configuration of one access-bean operation, filled by the Digester from a method element's
 * attributes and its input and output children. AccessBean.addMethod stores it under its name in
 * the bean's map and sets the back-reference to that bean.
 */
package com.welvalia.ea.framework.adapters;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class implementing some basic information about an specific
 * adapter's method.
 */
public class Method {

    private String name; 
    private String type; 
    private String propertyKey; 
    private String output; 
    private String orderBy;
    /**
     * Stays 0 when the attribute is absent.
     */
    private int fetchSize;
	/**
	 * Created only when the first parameter is added, so each stays null for a method with no
	 * input or output elements.
	 */
	List inputParameters;
	List outputParameters;
	
	private AccessBean bean;
	
    // ---------------------------------------------------------- Constructor 

    /** 
     * Apache Commons logging engine 
     */
    protected static transient Log log = LogFactory.getLog(Method.class.getName());
    
	/**
	 * The Digester's object-create rule needs this public no-argument constructor.
	 */
	public Method() {
		if(log.isDebugEnabled()){log.debug("Create new method ...");}
	}
	
    // ---------------------------------------------------------- Methods

	public String getName() {
		return name;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public String getType() {
		return type;
	}


	public void setName(String name) {
		if(log.isDebugEnabled()){log.debug("  setName: " + name);}
		// The name is the key in the owning bean's map, so a later method with the same name
		// replaces the earlier one.
		this.name = name;
	}

	public void setPropertyKey(String propertyKey) {
		if(log.isDebugEnabled()){log.debug("  setPropertyKey: " + propertyKey);}
		this.propertyKey = propertyKey;
	}

	public void setType(String type) {
		if(log.isDebugEnabled()){log.debug("  setType: " + type);}
		this.type = type;
	}
	
	public int getFetchSize() {
		return fetchSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getOutput() {
		return output;
	}

	public void setFetchSize(int fs) {
		if(log.isDebugEnabled()){log.debug("  setFetchSize: " + fs);}
		this.fetchSize = fs;
	}

	public void setOrderBy(String orderBy) {
		if(log.isDebugEnabled()){log.debug("  setOrderBy: " + orderBy);}
		this.orderBy = orderBy;
	}

	public void setOutput(String output) {
		if(log.isDebugEnabled()){log.debug("  setOutput: " + output);}
		this.output = output;
	}

	//-------------------------------------------------------------------------------------------------------
	
	public void addInputParameter(Parameter inputConfig){
		// Parameters are appended in the order the Digester meets them, so the list index follows
		// document order.
		if (inputParameters == null) {
			inputParameters = new ArrayList();
		}
		synchronized(inputParameters) {
			inputParameters.add(inputConfig);
		}	
	}
	
	
	public void addOutputParameter(Parameter outputConfig){
		if (outputParameters == null) {
			outputParameters = new ArrayList();
		}
				
		synchronized(outputParameters) {
			outputParameters.add(outputConfig);
		}	
	}


	public AccessBean getBean() {
		return bean;
	}

	public void setBean(AccessBean bean) {
		this.bean = bean;
	}

	/**
	 * Returns the field itself, not a copy, or null if no input parameter was added.
	 */
	public List getInputParameters() {
		return inputParameters;
	}

	public List getOutputParameters() {
		return outputParameters;
	}

	public void setInputParameters(List inputParameters) {
		this.inputParameters = inputParameters;
	}

	public void setOutputParameters(List outputParameters) {
		this.outputParameters = outputParameters;
	}

	
}
