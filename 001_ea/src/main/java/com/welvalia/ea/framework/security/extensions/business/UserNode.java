/*
 * Pairs a user ID, fixed at construction with no setter, with an optional set of JNDI directory
 * attributes that can be read one at a time by name.
 */
package com.welvalia.ea.framework.security.extensions.business;

import java.io.Serializable;

public class UserNode implements Serializable{
    private String userID = null;
    private javax.naming.directory.Attributes attributes = null;

    public UserNode(String param) {
        userID = param;
    }

    /**
     * Returns null when no attributes were set or the named attribute is absent. Otherwise
     * Attribute.get yields one of its values, the first when the values are ordered, and any JNDI
     * error propagates to the caller.
     */
    public Object getAttribute(String attrName) throws Exception {
        if (attributes == null) 
            return null;

        Object result = null;
        javax.naming.directory.Attribute attr = null;
        
        attr = attributes.get(attrName);
        if (attr != null)
            result = attr.get();
                
        return result;
    }

    public String getUserID() {
        return userID;
    }

    public void setAttributes(javax.naming.directory.Attributes param) {
        attributes = param;
    } 
    
    private UserNode() {
    } 
} // end class
