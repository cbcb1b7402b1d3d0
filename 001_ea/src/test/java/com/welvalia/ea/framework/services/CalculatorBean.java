/*
 * Bean that adds the base given at creation to each value.
 */
package com.welvalia.ea.framework.services;

public class CalculatorBean {

	private int base;

	public void ejbCreate(Integer base) {
		this.base = base.intValue();
	}

	public int add(int value) {
		return base + value;
	}
}
