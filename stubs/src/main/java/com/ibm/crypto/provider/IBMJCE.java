/*
 * Stand-in for the IBM JCE provider, which can't be had here: a provider with no services, so
 * the ciphers come from the JDK's own providers.
 */
package com.ibm.crypto.provider;

import java.security.Provider;

public class IBMJCE extends Provider {

	public IBMJCE() {
		super("IBMJCE", "1.0", "Stand-in provider with no services");
	}
}
