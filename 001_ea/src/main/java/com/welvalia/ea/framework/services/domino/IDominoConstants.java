/*
 * Holds the Notes item names and the recipient separator that EMail reads through implements, plus
 * two formula strings and two field names.
 */
package com.welvalia.ea.framework.services.domino;

public interface IDominoConstants {

	public static final String SEND_TO = "SendTo";

	public static final String COPY_TO = "CopyTo";

	public static final String BLIND_COPY_TO = "BlindCopyTo";

	/**
	 * convertAddress splits each recipient string on this comma.
	 */
	public static final String MAIL_SEPERATOR = ",";

	public static final String FORM = "Form";

	public static final String MEMO = "Memo";

	public static final String SUBJECT = "Subject";

	public static final String BODYTEXT = "Body";

	public static final String DOC_CREATED_DATE = "@getCreated";

	public static final String DOC_UNIQUE_ID = "@getUniversalID";
	
	public static final String ENAME = "ename";
	
	public static final String DESIGNATION = "designation";
}
