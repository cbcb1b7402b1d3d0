/*
 * Stand-in for the Tivoli Access Manager runtime (com.tivoli.mts), which can't be had here:
 * one value of an attribute list.
 */
package com.tivoli.mts;

import java.io.Serializable;

public class PDAttrValue implements Serializable {

	private Object value;

	public PDAttrValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
