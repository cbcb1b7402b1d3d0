/*
 * Stand-in for the CICS JCA connector (com.ibm.connector2.cics), which can't be had here: it runs
 * the programs of the in-memory com.ibm.ctg.client.CICSRegion.
 */
package com.ibm.connector2.cics;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

public class ECIInteractionSpec implements InteractionSpec {

	private int commareaLength;
	private int replyLength;
	private String functionName;

	public void setCommareaLength(int commareaLength) {
		this.commareaLength = commareaLength;
	}

	public int getCommareaLength() {
		return commareaLength;
	}

	public void setReplyLength(int replyLength) {
		this.replyLength = replyLength;
	}

	public int getReplyLength() {
		return replyLength;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * This stub checks the verb but does not store it, so every interaction both sends and
	 * receives, unlike the CICS connector.
	 */
	public void setInteractionVerb(int interactionVerb) throws ResourceException {
		if (interactionVerb != SYNC_SEND && interactionVerb != SYNC_SEND_RECEIVE && interactionVerb != SYNC_RECEIVE) {
			throw new ResourceException("Invalid interaction verb " + interactionVerb);
		}
	}
}
