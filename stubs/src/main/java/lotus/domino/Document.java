/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Document implements Base {

	private static int nextId = 1;

	private Database database;
	private List items = new ArrayList();
	private String universalID;
	private Date created = new Date();
	private boolean saveMessageOnSend;
	private boolean signOnSend;

	Document(Database database) {
		this.database = database;
		synchronized (Document.class) {
			universalID = String.format("%032X", new Object[] { Integer.valueOf(nextId++) });
		}
	}

	public String getUniversalID() {
		return universalID;
	}

	public Date getCreated() {
		return created;
	}

	public Item appendItemValue(String name, Object value) throws NotesException {
		Item item = new Item(name, value);
		items.add(item);
		return item;
	}

	public Item replaceItemValue(String name, Object value) throws NotesException {
		removeItem(name);
		return appendItemValue(name, value);
	}

	public void removeItem(String name) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			if (((Item) it.next()).getName().equalsIgnoreCase(name)) {
				it.remove();
			}
		}
	}

	public RichTextItem createRichTextItem(String name) throws NotesException {
		RichTextItem item = new RichTextItem(name);
		items.add(item);
		return item;
	}

	public Item getFirstItem(String name) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			Item item = (Item) it.next();
			if (item.getName().equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The values of the first item of that name; empty when there is none.
	 */
	public Vector getItemValue(String name) throws NotesException {
		Item item = getFirstItem(name);
		return item == null ? new Vector() : new Vector(item.getValues());
	}

	/**
	 * The first value as text, or null when there is no such item.
	 */
	public String getItemValueString(String name) throws NotesException {
		Item item = getFirstItem(name);
		if (item == null) {
			return null;
		}
		return item.getValues().isEmpty() ? "" : String.valueOf(item.getValues().get(0));
	}

	public double getItemValueDouble(String name) throws NotesException {
		Item item = getFirstItem(name);
		if (item == null || item.getValues().isEmpty()) {
			return 0;
		}
		Object value = item.getValues().get(0);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setSaveMessageOnSend(boolean saveMessageOnSend) {
		this.saveMessageOnSend = saveMessageOnSend;
	}

	public void setSignOnSend(boolean signOnSend) {
		this.signOnSend = signOnSend;
	}

	/**
	 * Delivers a copy of this memo to the mail database of each recipient; a recipient the server
	 * doesn't know fails the send. The memo is kept in its own database when saveMessageOnSend.
	 */
	public void send(boolean attachForm, Vector recipients) throws NotesException {
		if (recipients == null || recipients.isEmpty()) {
			throw new NotesException(4294, "No recipients specified");
		}
		List mailDatabases = new ArrayList();
		for (int i = 0; i < recipients.size(); i++) {
			mailDatabases.add(database.getServer().findMailDatabase(String.valueOf(recipients.get(i))));
		}
		for (Iterator it = mailDatabases.iterator(); it.hasNext();) {
			Document copy = ((Database) it.next()).createDocument();
			for (Iterator items = this.items.iterator(); items.hasNext();) {
				Item item = (Item) items.next();
				copy.appendItemValue(item.getName(), item.getType() == Item.RICHTEXT ? (Object) item : item.getValues());
			}
			copy.save();
		}
		if (saveMessageOnSend) {
			save();
		}
	}

	/**
	 * Sends to the addresses of the SendTo, CopyTo and BlindCopyTo items.
	 */
	public void send(boolean attachForm) throws NotesException {
		Vector recipients = getItemValue("SendTo");
		recipients.addAll(getItemValue("CopyTo"));
		recipients.addAll(getItemValue("BlindCopyTo"));
		send(attachForm, recipients);
	}

	public boolean save() throws NotesException {
		database.add(this);
		return true;
	}

	public boolean save(boolean force, boolean makeResponse) throws NotesException {
		return save();
	}

	/**
	 * The document and its items as DXL-like XML.
	 */
	public String generateXML() throws NotesException {
		StringBuffer xml = new StringBuffer("<document");
		String form = getItemValueString("Form");
		if (form != null) {
			xml.append(" form='").append(escape(form)).append("'");
		}
		xml.append(">");
		for (Iterator it = items.iterator(); it.hasNext();) {
			Item item = (Item) it.next();
			xml.append("<item name='").append(escape(item.getName())).append("'>");
			String tag = item.getType() == Item.NUMBERS ? "number" : item.getType() == Item.DATETIMES ? "datetime" : "text";
			Vector values = item.getType() == Item.RICHTEXT ? new Vector(java.util.Collections.singleton(item.getText())) : item.getValues();
			if (values.size() > 1) {
				xml.append("<").append(tag).append("list>");
			}
			for (int i = 0; i < values.size(); i++) {
				xml.append("<").append(tag).append(">").append(escape(String.valueOf(values.get(i)))).append("</").append(tag).append(">");
			}
			if (values.size() > 1) {
				xml.append("</").append(tag).append("list>");
			}
			xml.append("</item>");
		}
		return xml.append("</document>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Whether the document answers a full-text query: terms joined by AND, each either
	 * "Field = value" (any value of the item equal, ignoring case) or a word found in any item.
	 */
	boolean matches(String query) {
		String[] terms = query.split("(?i)\\s+AND\\s+");
		for (int t = 0; t < terms.length; t++) {
			String term = terms[t].trim();
			int eq = term.indexOf('=');
			boolean found = false;
			if (eq > 0) {
				String field = strip(term.substring(0, eq));
				String value = strip(term.substring(eq + 1));
				Item item = getFirstItem(field);
				for (int i = 0; item != null && i < item.getValues().size() && !found; i++) {
					Object v = item.getValues().get(i);
					found = String.valueOf(v).equalsIgnoreCase(value)
							|| (v instanceof Number && isNumber(value) && ((Number) v).doubleValue() == Double.parseDouble(value));
				}
			} else {
				String word = strip(term).toLowerCase();
				for (Iterator it = items.iterator(); it.hasNext() && !found;) {
					found = ((Item) it.next()).getText().toLowerCase().indexOf(word) >= 0;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The documents of the list that answer the query, in order.
	 */
	static List matching(List documents, String query) {
		List result = new ArrayList();
		for (Iterator it = documents.iterator(); it.hasNext();) {
			Document doc = (Document) it.next();
			if (doc.matches(query)) {
				result.add(doc);
			}
		}
		return result;
	}

	private static boolean isNumber(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String strip(String text) {
		text = text.trim();
		if (text.startsWith("[") && text.endsWith("]")) {
			text = text.substring(1, text.length() - 1);
		}
		if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		return text.trim();
	}

	public void recycle() {
	}

	public void recycle(Vector objects) {
	}
}
