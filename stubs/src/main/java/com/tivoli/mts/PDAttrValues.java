/*
 * Stand-in for the Tivoli Access Manager runtime (com.tivoli.mts), which can't be had here:
 * the values of one attribute, as PDAttrValue objects.
 */
package com.tivoli.mts;

import java.util.ArrayList;
import java.util.Collection;

public class PDAttrValues extends ArrayList {

	public PDAttrValues(Collection values) {
		super(values);
	}
}
