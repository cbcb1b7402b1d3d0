package com.welvalia.ea.framework.error;

import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.util.Globals;
import com.welvalia.ea.framework.util.XMLUtility;
import org.apache.struts.util.MessageResources;

import java.io.Serializable;

/**
 * <strong>GlicError</strong> represents an individual validation error.
 */
public class GlicError implements Serializable {

    // ------------------------------------------------------- Instance Fields

    protected String key = null;
    protected Object values[] = null;
    // Error levels: 10 = field, 11 = form, 12 = page
    private short   errorLevel = Globals.ERROR_LEVEL_PAGE;
	/**
	 * The level is reset by init from the property name, overriding this default.
	 */
	private String fieldName;
	private int fieldIndex;
	private String message;
	private boolean bVisited = false;
    
    
    private GlicMessageResources rsc;
    

    // ----------------------------------------------------------- Constructors
    public GlicError(MessageResources resource, String key) {
       // Every constructor casts resource to GlicMessageResources, so another MessageResources
       // type throws ClassCastException. A null resource leaves rsc null.
       this.key = key;
       this.values = null;
       this.rsc = (GlicMessageResources)resource;
    }

    public GlicError(MessageResources resource, String key, Object value0) {
       this.key = key;
       this.values = new Object[] { value0 };
       this.rsc = (GlicMessageResources)resource;
    }

    public GlicError(MessageResources resource, String key, Object value0, Object value1) {
       this.key = key;
       this.values = new Object[] { value0, value1 };
       this.rsc = (GlicMessageResources)resource;
    }

    public GlicError(MessageResources resource, String key, Object value0, Object value1, Object value2) {
       this.key = key;
       this.values = new Object[] { value0, value1, value2 };
       this.rsc = (GlicMessageResources)resource;
    }

    public GlicError(MessageResources resource,String key, Object value0, Object value1, Object value2, Object value3) {
       this.key = key;
       this.values = new Object[] { value0, value1, value2, value3 };
       this.rsc = (GlicMessageResources)resource;
    }


    public GlicError(MessageResources resource, String key, Object values[]) {
       this.key = key;
       this.values = values;
       this.rsc = (GlicMessageResources)resource;
    }
    
	// --------------------------------------------------------- Public Methods

	public void init(String fieldName) {
        // -1 means no index. fieldIndex then keeps its previous value, 0 if it was never set.
        init(fieldName, -1);
	}
	public void init(String property,int index) {
		// Matching is case-insensitive. "error.form" gives form level, "error.page" gives page
		// level, and any other property is a field name with field level.
		if ("error.form".equalsIgnoreCase(property))
		   errorLevel = Globals.ERROR_LEVEL_FORM;
		else if ("error.page".equalsIgnoreCase(property))
		   errorLevel = Globals.ERROR_LEVEL_PAGE;
		else
		   errorLevel = Globals.ERROR_LEVEL_FIELD;
		   
		this.fieldName = property;
		// A negative index leaves fieldIndex unchanged.
		if (index >= 0)
		   fieldIndex = index;
	}
	
	/**
	 * Getter for property errorLevel.
	 * @return Value of property errorLevel.
	 */
	public short getErrorLevel() {
		return errorLevel;
	}
	
	/**
	 * Setter for property errorLevel.
	 * @param errorLevel New value of property errorLevel.
	 */
	public void setErrorLevel(short errorLevel) {
		this.errorLevel = errorLevel;
	}
	
	/**
	 * Getter for property fieldName.
	 * @return Value of property fieldName.
	 */
	public String getFieldName() {
		return fieldName;
	}
	
	/**
	 * Setter for property fieldName.
	 * @param fieldName New value of property fieldName.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	/**
	 * Getter for property fieldIndex.
	 * @return Value of property fieldIndex.
	 */
	public int getFieldIndex() {
		return fieldIndex;
	}
	
	/**
	 * Setter for property fieldIndex.
	 * @param fieldIndex New value of property fieldIndex.
	 */
	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}
	
	/**
	 * Getter for property message.
	 * @return Value of property message.
	 */
	public String getMessage() {
		// Without resources an internal message is returned and nothing is cached. Otherwise the
		// message is resolved once and cached until setMessage or buildErrorMessage replaces it.
		if ( rsc == null ) {
		   return Internals.getInternalResources().getMessage("MSG_RESOURCE_NULL");
		}
		else if ( message == null )
		   message = rsc.getMessage(getKey(), getValues());
		return message;
	}
	
	/**
	 * Setter for property message.
	 * @param message New value of property message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
    public String buildErrorMessage(MessageResources resource) {
    	// Always resolves again with the given resources and overwrites the cached message.
    	message = resource.getMessage(getKey(), getValues());
    	return message;
    }
    
    public boolean isVisited() {
    	return bVisited;
    }
    
    public void setVisited(boolean visited) {
    	bVisited = visited;
    }
    
	public StringBuffer toXMLFragment(StringBuffer sb) {
       if (sb == null)
          sb = new StringBuffer();
       
    	String msg = getMessage();
    	// An error without a message writes nothing. A level outside the three cases writes
    	// "<error >" with no level attribute. Only the message is XML-encoded; fieldName is
    	// written as it is.
    	if ( msg != null ) {
    	   msg = XMLUtility.encode(msg);
    	   sb.append("<error ");
    	   switch(errorLevel) {
    	   	case Globals.ERROR_LEVEL_FIELD:
    	   		sb.append("level = \"field\" ");
    	   		if (fieldName != null)
    	   			sb.append(new StringBuffer("fieldName = \"").append(fieldName).append("\" ").toString());
    	   		else
    	   			sb.append("fieldName = \"\" ");
    	   		// Field errors always carry an index, for example <error level = "field" fieldName
    	   		// = "name" fieldIndex = "0" >msg</error>.
    	   		sb.append(new StringBuffer("fieldIndex = \"").append(String.valueOf(fieldIndex)).append("\" ").toString());
    	   		break;
    	   	case Globals.ERROR_LEVEL_FORM:
    	   		sb.append("level = \"form\" ");
    	   		break;
    	   	case Globals.ERROR_LEVEL_PAGE:
    	   		sb.append("level = \"page\" ");
    	   		break;
    	   }
    	   sb.append(">").append(msg).append("</error>");    	   
    	}
    	
    	return sb;
    }
  // ------------------------------------------------------------- Properties


    /**
     * Return the message key of this error.
     */
    public String getKey() {
        return (this.key);
    }

    /**
     * Return the replacement values for this error.
     */
    public Object[] getValues() {
        // Returns the stored array itself. With the array constructor that is the caller's array.
        return (this.values);
    }


}
