/*
 * Stand-in for the CICS Transaction Gateway client (com.ibm.ctg.client), which can't be had here:
 * the gateway flows ECI requests to the programs of the in-memory CICSRegion.
 */
package com.ibm.ctg.client;

import java.io.IOException;

public class JavaGateway {

	private String url;
	private boolean open;

	public void setURL(String url) {
		this.url = url;
	}

	public void open() throws IOException {
		if (url == null) {
			throw new IOException("No gateway URL");
		}
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
	}

	/**
	 * Runs the program on the request's commarea and puts the reply in it. A user the region
	 * doesn't accept gets a security error; an undefined program abends.
	 */
	public int flow(ECIRequest request) throws IOException {
		if (!open) {
			request.setCicsRc(0);
			return ECIRequest.ECI_ERR_NO_CICS;
		}
		if (!CICSRegion.checkUser(request.Userid, request.Password)) {
			request.setCicsRc(ECIRequest.ECI_ERR_SECURITY_ERROR);
			return ECIRequest.ECI_ERR_SECURITY_ERROR;
		}
		try {
			byte[] reply = CICSRegion.run(request.Program, request.Commarea, request.Commarea_Length);
			if (reply == null) {
				request.Abend_Code = CICSRegion.ABEND_PROGRAM_NOT_FOUND;
				request.setCicsRc(ECIRequest.ECI_ERR_TRANSACTION_ABEND);
				return ECIRequest.ECI_ERR_TRANSACTION_ABEND;
			}
			request.Commarea = reply;
			return ECIRequest.ECI_NO_ERROR;
		} catch (Exception e) {
			request.Abend_Code = "ASRA";
			request.setCicsRc(ECIRequest.ECI_ERR_TRANSACTION_ABEND);
			return ECIRequest.ECI_ERR_TRANSACTION_ABEND;
		}
	}
}
