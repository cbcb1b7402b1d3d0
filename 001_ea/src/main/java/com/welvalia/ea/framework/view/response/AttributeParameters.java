package com.welvalia.ea.framework.view.response;

import org.xml.sax.Attributes;

/**
 * A URL attribute that counts only when the element's other attributes meet conditions, such as
 * the src of an INPUT whose type is image.
 */
public class AttributeParameters {

	private String attributeName;
	private String[][] conditions;

	/**
	 * @param attributeName the URL attribute
	 * @param conditions pairs of attribute name and value (compared ignoring case) that must hold
	 */
	public AttributeParameters(String attributeName, String[][] conditions) {
		this.attributeName = attributeName;
		this.conditions = conditions;
	}

	/**
	 * The index of the URL attribute when every condition holds, otherwise -1.
	 */
	public int checkAndGetAttributeIndex(Attributes attributes) {
		// With no conditions, null or empty, the attribute counts whenever it is present.
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			String value = attributes.getValue(conditions[i][0]);
			if (value == null) {
				// Names are tried as given and then in upper case, so "type" also finds "TYPE" but
				// not "Type".
				value = attributes.getValue(conditions[i][0].toUpperCase());
			}
			if (value == null || !value.equalsIgnoreCase(conditions[i][1])) {
				return -1;
			}
		}
		int index = attributes.getIndex(attributeName);
		if (index < 0) {
			index = attributes.getIndex(attributeName.toUpperCase());
		}
		// -1 also when the URL attribute itself is absent.
		return index;
	}
}
