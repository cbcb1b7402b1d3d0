/*
 * Stand-in for a CICS region, which can't be had here: the programs that the gateway client
 * (JavaGateway) and the JCA connector (com.ibm.connector2.cics) call. A run or a test registers a
 * program by name as a function of the commarea bytes, and the users the region accepts.
 */
package com.ibm.ctg.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CICSRegion {

	/**
	 * A CICS program: gets the commarea, answers the reply commarea.
	 */
	public interface Program {
		public byte[] run(byte[] commarea) throws Exception;
	}

	/**
	 * The abend code of a program that is not defined.
	 */
	public static final String ABEND_PROGRAM_NOT_FOUND = "AEI0";

	private static final Map programs = new HashMap();
	private static final Map users = new HashMap();

	public static synchronized void registerProgram(String name, Program program) {
		programs.put(name, program);
	}

	public static synchronized void addUser(String user, String password) {
		users.put(user, password);
	}

	static synchronized Program findProgram(String name) {
		return (Program) programs.get(name);
	}

	static synchronized boolean checkUser(String user, String password) {
		return user != null && users.containsKey(user) && String.valueOf(users.get(user)).equals(password);
	}

	/**
	 * Runs the program on a copy of the commarea and gives the reply, cut or padded with EBCDIC
	 * blanks (0x40) to the reply length. Null when no program of that name is defined.
	 */
	public static byte[] run(String name, byte[] commarea, int replyLength) throws Exception {
		Program program = findProgram(name);
		if (program == null) {
			return null;
		}
		byte[] reply = program.run(commarea == null ? new byte[0] : commarea.clone());
		byte[] padded = new byte[replyLength];
		Arrays.fill(padded, (byte) 0x40);
		System.arraycopy(reply, 0, padded, 0, Math.min(reply.length, replyLength));
		return padded;
	}
}
