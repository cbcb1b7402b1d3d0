/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.io.Reader;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

public class Item {

	public static final int TEXT = 1280;
	public static final int NUMBERS = 768;
	public static final int DATETIMES = 1024;
	public static final int RICHTEXT = 1;

	protected String name;
	protected int type;
	protected Vector values;

	Item(String name, Object value) {
		this.name = name;
		if (value instanceof Item) {
			values = new Vector();
			values.add(((Item) value).getText());
			type = TEXT;
		} else if (value instanceof Vector) {
			values = new Vector((Vector) value);
		} else {
			values = new Vector();
			if (value != null) {
				values.add(value instanceof Integer || value instanceof Float ? Double.valueOf(((Number) value).doubleValue()) : value);
			}
		}
		if (!(value instanceof Item)) {
			Object first = values.isEmpty() ? null : values.get(0);
			type = first instanceof Number ? NUMBERS : first instanceof Date ? DATETIMES : TEXT;
		}
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Vector getValues() {
		return values;
	}

	public String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			text.append(i > 0 ? ";" : "").append(values.get(i));
		}
		return text.toString();
	}

	public Reader getReader() throws NotesException {
		return new StringReader(getText());
	}
}
