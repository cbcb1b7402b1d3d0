/*
 * Declares the memo item names, the comma separator and two formula strings, with the same names
 * and values as the first ten constants of IDominoConstants.
 */
package com.welvalia.ea.framework.services.domino;

public interface IDominoMailConstants {

	public static final String SEND_TO = "SendTo";

	public static final String COPY_TO = "CopyTo";

	public static final String BLIND_COPY_TO = "BlindCopyTo";

	public static final String MAIL_SEPERATOR = ",";

	public static final String FORM = "Form";

	public static final String MEMO = "Memo";

	public static final String SUBJECT = "Subject";

	public static final String BODYTEXT = "Body";

	public static final String DOC_CREATED_DATE = "@getCreated";

	public static final String DOC_UNIQUE_ID = "@getUniversalID";
}
