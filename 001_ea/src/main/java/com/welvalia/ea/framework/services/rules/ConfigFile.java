/*
 * Holds one configuration file reference, a name plus a source kind parsed from text, which
 * callers test through isLocal, isRelative and isURL to decide how to open the name.
 */
package com.welvalia.ea.framework.services.rules;

public class ConfigFile {

	private String name; 
	private int type;

	public final static int LOCAL    = 0;
	public final static int RELATIVE = 1;
	public final static int URL      = 2;

	public final static String LOCAL_STR    = "ABSOLUTE";
	public final static String RELATIVE_STR = "RELATIVE";
	public final static String URL_STR      = "URL";

	
	public ConfigFile () { } 
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
        /**
         * Returns the numeric code as text, e.g. "1" for RELATIVE, not the word that was given to
         * setType.
         */
        public String getType() {
                return String.valueOf (this.type); 
        }	

	/**
	 * Matching ignores case, so "url" selects URL; an unmatched string keeps the previous type,
	 * which starts as LOCAL (0); type must be non-null.
	 */
	public void setType (String type) {
		if (type.equalsIgnoreCase(LOCAL_STR)) {
			this.type = LOCAL;
		} else		
		if (type.equalsIgnoreCase(RELATIVE_STR)) {
			this.type = RELATIVE;
		} else 
		if (type.equalsIgnoreCase(URL_STR)) {
			this.type = URL;
		}
	} 

	public boolean isLocal() { 
		if (this.type == LOCAL) {
			return true;
		} else {
			return false;
		} 
	}
	public boolean isRelative() { 
		if (this.type == RELATIVE) {
			return true;
		} else {
			return false;
		} 
	}
	public boolean isURL() { 
		if (this.type == URL) {
			return true;
		} else {
			return false;
		} 
	}


}
