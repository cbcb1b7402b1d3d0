/*
 * Stand-in for the CICS JCA connector (com.ibm.connector2.cics), which can't be had here: it runs
 * the programs of the in-memory com.ibm.ctg.client.CICSRegion.
 */
package com.ibm.connector2.cics;

import javax.resource.cci.ConnectionSpec;

public class ECIConnectionSpec implements ConnectionSpec {

	public ECIConnectionSpec() {
	}
}
