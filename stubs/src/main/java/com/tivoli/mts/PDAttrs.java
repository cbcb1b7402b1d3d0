/*
 * Stand-in for the Tivoli Access Manager runtime (com.tivoli.mts), which can't be had here:
 * a list of named, multi-valued attributes passed to and from the entitlement service.
 */
package com.tivoli.mts;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PDAttrs implements Serializable {

	private Map attributes = new HashMap();

	public PDAttrs(boolean readOnly) {
	}

	public void add(String name, String value) {
		PDAttrValues values = (PDAttrValues) attributes.get(name);
		if (values == null) {
			values = new PDAttrValues(new java.util.ArrayList());
			attributes.put(name, values);
		}
		values.add(new PDAttrValue(value));
	}

	/**
	 * The PDAttrValue objects of the attribute, or null when it has none.
	 */
	public Collection getValues(String name) {
		return (Collection) attributes.get(name);
	}
}
