package com.welvalia.ea.framework.security.extensions.business;

import com.welvalia.ea.framework.security.extensions.ldap.GroupQueries;
import com.welvalia.ea.framework.security.extensions.ldap.UserQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <PRE>
 *      com.welvalia.EA.framework.security.extensions.business
 *   BusinessRelationQuery.java
 *
 * Description: Class that helps to set parameters for BusinessRelation LDAP queries.
 * </PRE>
 */

public class BusinessRelationQuery 
{
    /** Query Parameters */
    private HashMap parameters = new HashMap();
    private String queryString;

    /** 
     * Constants for business relation queries
     */    
    public static final String BR_SOURCE_USER_DN = "br.sourceUserDN";
    public static final String BR_SOURCE_GROUP_DN = "br.sourceGroupDN";
    public static final String BR_ASSOCIATION_SOURCE_ROLE = "br.associationSourceRole";
    public static final String BR_ASSOCIATION_TYPE = "br.associationType";
    public static final String BR_ASSOCIATION_TARGET_ROLE = "br.associationTargetRole";
    public static final String BR_ID = "BR_ID";
    public static final String BR_SOURCE_USER_ID = "br.sourceUID";
    public static final String BR_SOURCE_GROUP_NAME = "br.sourceGroupName";
    
    private static final String[] parameterTypes = {
    		BR_SOURCE_USER_DN, // 0
    		BR_SOURCE_GROUP_DN, // 1
    		BR_ASSOCIATION_SOURCE_ROLE, // 2
    		BR_ASSOCIATION_TYPE, // 3
    		BR_ASSOCIATION_TARGET_ROLE,  // 4
    };

    public void setParameter(String type, String value){
        parameters.put(type, value);
        this.queryString = null;
    }
    
    /**
     * removes the searching parameter.
     */
    public String removeParameter(String type) {
        this.queryString = null;
        return (String)parameters.remove(type);
    }

    /**
     * resets the search parameters
     */
    public void reset()
    {
        this.parameters.clear();
        this.queryString = null;
    }

    /**
     * buildQueryString() returns a string that can be used in a ldap search.
     *
     */
    public String buildQueryString()
    throws Exception
    {
    	if(this.queryString == null){

    		String value = (String) parameters.get(BR_SOURCE_USER_ID);
    		if(value != null) {
    			parameters.put(BR_SOURCE_USER_DN, UserQueries.getFullUserDN(value));
    		}
    		value = (String) parameters.get(BR_SOURCE_GROUP_NAME);
    		if(value != null) {
    			parameters.put(BR_SOURCE_GROUP_DN, GroupQueries.getFullGroupDN(value));
    		}
    		
    		List parameterList = new ArrayList();
    		StringBuffer sb = new StringBuffer();
    		for(int i=0; i < parameterTypes.length; i++) {
    			String property = SecurityProperties.getProperty(parameterTypes[i]);
    			value = (String)parameters.get(parameterTypes[i]);
    			if (value == null || value.trim().length() == 0) {
    				LDAPQueries.buildNULLString(sb, property);
    			} else {
    				sb.append("(").append(property).append("=").append(escapeFilterValue(value)).append(")");
    			}
    		}
    		parameterList.add(sb.toString());
    		sb = null;
    		this.queryString = SecurityProperties.getProperty("search.br.generic", parameterList);    		
    	}

    	return this.queryString;
    }

    /**
     * Escapes a value for use in an LDAP search filter (RFC 4515).
     */
    private static String escapeFilterValue(String value) {
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\u0000': escaped.append("\\00"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    public static void main(String[] args) {
    }
}
