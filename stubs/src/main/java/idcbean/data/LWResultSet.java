/*
 * Stand-in for the content server client (idcbean), which can't be had here. The server is in
 * memory: see IdcServerBean for how a run or a test fills it.
 */
package idcbean.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Rows of named fields with a cursor; a new result set stands on its first row.
 */
public class LWResultSet {

	private Vector fields = new Vector();
	private Vector rows = new Vector();
	private int current = 0;

	public LWResultSet(Vector fieldNames) {
		fields.addAll(fieldNames);
	}

	public void addRow(Vector values) {
		rows.add(new Vector(values));
	}

	public boolean deleteCurrentRow() {
		if (!isRowPresent()) {
			return false;
		}
		rows.remove(current);
		return true;
	}

	public void deleteRow(int row) {
		rows.remove(row);
	}

	public boolean first() {
		current = 0;
		return isRowPresent();
	}

	public int getCurrentRow() {
		return current;
	}

	public Properties getCurrentRowProps() {
		Properties props = new Properties();
		for (int i = 0; isRowPresent() && i < fields.size(); i++) {
			props.setProperty((String) fields.get(i), getStringValue(i));
		}
		return props;
	}

	/**
	 * The field read as a date (yyyy-MM-dd HH:mm:ss or yyyy-MM-dd), or null.
	 */
	public Date getDateValue(int index) {
		String value = getStringValue(index);
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (int i = 0; value != null && i < patterns.length; i++) {
			try {
				return new SimpleDateFormat(patterns[i]).parse(value);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public int getFieldIndex(String name) {
		return fields.indexOf(name);
	}

	public String getFieldName(int index) {
		return (String) fields.get(index);
	}

	public int getIndex(String name) {
		return getFieldIndex(name);
	}

	public int getNumFields() {
		return fields.size();
	}

	public int getNumRows() {
		return rows.size();
	}

	public Vector getRow() {
		return isRowPresent() ? new Vector((Vector) rows.get(current)) : null;
	}

	public String getStringValue(int index) {
		if (!isRowPresent() || index < 0 || index >= fields.size()) {
			return null;
		}
		return (String) ((Vector) rows.get(current)).get(index);
	}

	public String getStringValue(String name) {
		return getStringValue(getFieldIndex(name));
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public boolean isRowPresent() {
		return current >= 0 && current < rows.size();
	}

	public boolean next() {
		current++;
		return isRowPresent();
	}

	public boolean previous() {
		current--;
		return isRowPresent();
	}

	public void reset() {
		current = 0;
	}

	public void resetLocale() {
	}
}
