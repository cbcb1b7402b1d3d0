package com.welvalia.ea.framework.services;

/**
 * The SOAP service of the web service tests.
 */
public class CalculatorService {

	/**
	 * Plain int addition; overflow wraps. The only method exposed by urn:calculator.
	 */
	public int add(int a, int b) {
		return a + b;
	}
}
