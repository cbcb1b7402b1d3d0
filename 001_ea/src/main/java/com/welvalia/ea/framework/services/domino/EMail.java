/*
 * Builds a Notes mail memo from the recipient, subject and body strings set through the setters,
 * then sends it. sendMail opens the mail database on the session's server and creates a Memo
 * document. It splits and checks each recipient list through validateEmailIds and convertAddress,
 * writes the body through parseMailBody, applies the save and sign flags and sends. Whether it
 * succeeds or fails, clear then blanks the subject, body and recipients, so these must be set
 * again before each send; the two flags keep their values.
 */
package com.welvalia.ea.framework.services.domino;

import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;

import java.util.StringTokenizer;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;

/**
 * This service policy class represents an EMail. An instance of this class is
 * contained in the Domino Service.
 */
public class EMail implements IDominoConstants {
	private String name;

	private DominoService parent;

	private String sendTO;

	private String sendCC;

	private String sendBCC;

	private String subject;

	private String body;

	private boolean saveMessageOnSend;

	private boolean signOnSend;

	private GlicErrors errors;

	private GlicError error;

	public EMail() {
	}

	public String getName() {
		return name;
	}

	public DominoService getParent() {
		return parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(DominoService parent) {
		this.parent = parent;
	}

	public String getSendBCC() {
		return sendBCC;
	}

	public String getSendCC() {
		return sendCC;
	}

	public String getSendTO() {
		return sendTO;
	}

	public String getSubject() {
		return subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSendBCC(String sendBCC) {
		this.sendBCC = sendBCC;
	}

	public void setSendCC(String sendCC) {
		this.sendCC = sendCC;
	}

	public void setSendTO(String sendTO) {
		this.sendTO = sendTO;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isSaveMessageOnSend() {
		return saveMessageOnSend;
	}

	public boolean getSignOnSend() {
		return signOnSend;
	}

	public void setSignOnSend(boolean signOnSend) {
		this.signOnSend = signOnSend;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setSaveMessageOnSend(boolean saveMessageOnSend) {
		this.saveMessageOnSend = saveMessageOnSend;
	}
	
	private Vector convertAddress(String mailId) {
		Vector tempMailId = new Vector();
		StringTokenizer st = new StringTokenizer(mailId, MAIL_SEPERATOR);
		while (st.hasMoreTokens()) {
			String tempId = st.nextToken();
			tempMailId.add(tempId.trim());
		}
		return tempMailId;
	}

	private Vector validateEmailIds(String mailId) throws Exception {
		if ((mailId.indexOf('@') >= 0) && (mailId.indexOf('.') >= 0)) {
			return convertAddress(mailId);
		} else {
			throw new Exception(
					"Invalid Mail Address. Should be of format <name>@.<Company>.<Domain> ");
		}
	}


	public void sendMail(Session ns) throws Exception {
		Document memo = null;
		errors = new GlicErrors();
		
		try {
			// openMailDatabase opens the session user's mail database in the directory of the
			// session's server.
			DbDirectory ldbDir = ns.getDbDirectory(ns.getServerName());
			Database dbLocal = ldbDir.openMailDatabase();
			memo = dbLocal.createDocument();
			memo.appendItemValue(FORM, MEMO);
			// A null or blank list leaves its item unset, and a list that fails validation aborts
			// the send before anything is mailed.
			if ((sendTO != null) && (sendTO.trim().length() != 0)) {
				memo.replaceItemValue(SEND_TO, validateEmailIds(sendTO));
			}

			if ((sendCC != null) && (sendCC.trim().length() != 0)) {
				memo.replaceItemValue(COPY_TO, validateEmailIds(sendCC));
			}
			if ((sendBCC != null) && (sendBCC.trim().length() != 0)) {
				memo.replaceItemValue(BLIND_COPY_TO, validateEmailIds(sendBCC));
			}
			
			memo.appendItemValue(SUBJECT, getSubject());

			// A blank body creates no Body item at all.
			if ((getBody() != null) && (!getBody().trim().equals(""))) {
				RichTextItem rti = memo.createRichTextItem(BODYTEXT);
				rti = parseMailBody(getBody(), rti);
			}
			memo.setSaveMessageOnSend(saveMessageOnSend);
			memo.setSignOnSend(signOnSend);
			// The memo goes to the addresses of its SendTo, CopyTo and BlindCopyTo items.
			memo.send(false);

		} catch (NotesException ne) {
			// A Notes failure is rethrown with its text, so the caller sees one plain Exception
			// type for every failure.
			throw new Exception(ne.text);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			clear();
		}
	}
	
	/**
	 * Reads getBody() rather than its body argument; from sendMail both hold the same text.
	 */
	private RichTextItem parseMailBody(String body, RichTextItem rti)
			throws Exception {
		boolean wroteCR = false;
		String token = "";

		// With returnDelims set to true, each "\r" and "\n" arrives as its own token, between the
		// runs of text.
		StringTokenizer st = new StringTokenizer(getBody(), "\r\n", true);
		try {
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				// A "\r" writes the break itself and sets wroteCR, so that a "\n" right after it
				// is skipped. "a\r\nb\n\nc" thus gives a, one break, b, two breaks, then c.
				if (token.equals("\r")) {
					rti.addNewLine(1);
					wroteCR = true;
				} else if (token.equals("\n")) {

					if (!wroteCR) {
						rti.addNewLine(1);
					}
					wroteCR = false;
				} else if (token.equals("\t")) {
					if (!wroteCR) {
						rti.addTab();
					}
					wroteCR = false;
				} else {
					rti.appendText(token);
					wroteCR = false;
				}
			}
			rti.getReader();
		} catch (NotesException ne) {
			throw new Exception(ne.text);
		}
		return rti;
	}

	/**
	 * Leaves saveMessageOnSend and signOnSend unchanged.
	 */
	private void clear() {
		this.subject = "";
		this.body = "";
		this.sendTO = "";
		this.sendCC = "";
		this.sendBCC = "";
		
	}
}
