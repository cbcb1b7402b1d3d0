/*
 * Describes one input or output field of a Method by name, type and position, along with
 * startingPosition and length; outputResult holds a value set at run time. The numeric fields
 * start at 0, and the Digester fills them from element attributes.
 */
package com.welvalia.ea.framework.adapters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Parameter {

    /** 
     * Apache Commons logging engine 
     */
    protected static transient Log log = LogFactory.getLog(Parameter.class.getName());

    private String name = null;
    private int startingPosition = 0;
    private int position = 0;
    private int length = 0;
    private Object outputResult = null;
    private String type = null;
    
	/**
	 * Set to true by freeze; only setConfigured can reset it.
	 */
	private boolean configured = false;  /* indicates if this object has been configured */

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStartingPosition(int startingPosition) {
		this.startingPosition = startingPosition;
	}

	public int getStartingPosition() {
		return startingPosition;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public void freeze(){
		this.configured = true;
	}

	public boolean isConfigured() {
		return configured;
	}

	public String getType() {
		return type;
	}


	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public void setType(String type) {
		this.type = type;
	}

    public int getPosition() {
        return position;
    }


    public void setPosition(int position) {
        this.position = position;
    }

	/**
	 * Overload that takes text; a non-numeric value throws NumberFormatException from
	 * Integer.parseInt.
	 */
	public void setPosition(String position) {
		this.position = Integer.parseInt(position);
	}

    // ---------------------------------------------- Output Result field related methods
	
	public Object getOutputResult() {
		return outputResult;
	}

	public void setOutputResult(Object object) {
		outputResult = object;
	}
	
	//-----------------------------------------------------------------------------------
	public String toString() {

		// Shows only position, name and type. For position 2, name "amount" and type "char" the
		// result is "Output value:", a tab, then "Position: 2 - Name: amount - Type: char".
		StringBuffer buff = new StringBuffer();
		buff.append("Output value:" + "\t"); 
		buff.append("Position: " + this.getPosition());				
		buff.append(" - Name: " + this.getName());				
		buff.append(" - Type: " + this.getType());				
		
		return buff.toString();		 
	}

	
}
