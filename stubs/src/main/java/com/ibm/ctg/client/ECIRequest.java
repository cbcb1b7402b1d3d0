/*
 * Stand-in for the CICS Transaction Gateway client (com.ibm.ctg.client), which can't be had here:
 * an External Call Interface request to a program in the CICSRegion.
 */
package com.ibm.ctg.client;

public class ECIRequest {

	public static final int ECI_SYNC = 0;
	public static final int ECI_NO_ERROR = 0;
	public static final int ECI_ERR_NO_CICS = -3;
	public static final int ECI_ERR_TRANSACTION_ABEND = -7;
	public static final int ECI_ERR_SECURITY_ERROR = -27;

	public String Server;
	public String Userid;
	public String Password;
	public String Program;
	public String Transid;
	public byte[] Commarea;
	public int Commarea_Length;
	public String Abend_Code;
	private int cicsRc = ECI_NO_ERROR;

	/**
	 * This stub ignores flags, extendMode and luwToken. The CICS gateway client keeps them in the
	 * request's call type, extend mode and LUW token fields.
	 */
	public ECIRequest(int flags, String server, String userid, String password, String program, String transid,
			byte[] commarea, int commareaLength, int extendMode, int luwToken) {
		Server = server;
		Userid = userid;
		Password = password;
		Program = program;
		Transid = transid;
		Commarea = commarea;
		Commarea_Length = commareaLength;
	}

	void setCicsRc(int cicsRc) {
		this.cicsRc = cicsRc;
	}

	public int getCicsRc() {
		return cicsRc;
	}

	public String getCicsRcString() {
		return name(cicsRc);
	}

	public String getRcString() {
		return name(cicsRc);
	}

	static String name(int rc) {
		switch (rc) {
		case ECI_NO_ERROR:
			return "ECI_NO_ERROR";
		case ECI_ERR_NO_CICS:
			return "ECI_ERR_NO_CICS";
		case ECI_ERR_TRANSACTION_ABEND:
			return "ECI_ERR_TRANSACTION_ABEND";
		case ECI_ERR_SECURITY_ERROR:
			return "ECI_ERR_SECURITY_ERROR";
		default:
			return "ECI_ERR_" + rc;
		}
	}
}
