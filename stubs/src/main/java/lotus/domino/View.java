/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A view shows the documents of its database whose Form item is the view's form (all documents
 * when it has none), sorted by its sort item. FTSearch narrows it until clear().
 */
public class View implements Base {

	private Database database;
	private String name;
	private String form;
	private String sortItem;
	private Vector columns = new Vector();
	private List searched;

	View(Database database, String name, String form, String sortItem) {
		this.database = database;
		this.name = name;
		this.form = form;
		this.sortItem = sortItem;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adds a column showing the item; a hidden column is not shown to users.
	 */
	public ViewColumn addColumn(String itemName, boolean hidden) {
		ViewColumn column = new ViewColumn(itemName, hidden);
		columns.add(column);
		return column;
	}

	public Vector getColumns() {
		return new Vector(columns);
	}

	private List entries() {
		if (searched != null) {
			return searched;
		}
		List entries = new ArrayList();
		for (Iterator it = database.documents().iterator(); it.hasNext();) {
			Document doc = (Document) it.next();
			try {
				if (form == null || form.equalsIgnoreCase(doc.getItemValueString("Form"))) {
					entries.add(doc);
				}
			} catch (NotesException e) {
			}
		}
		if (sortItem != null) {
			Collections.sort(entries, new Comparator() {
				public int compare(Object a, Object b) {
					return key((Document) a).compareToIgnoreCase(key((Document) b));
				}
			});
		}
		return entries;
	}

	private String key(Document doc) {
		try {
			String value = doc.getItemValueString(sortItem);
			return value == null ? "" : value;
		} catch (NotesException e) {
			return "";
		}
	}

	/**
	 * Narrows the view to the documents that answer the query, and returns how many they are.
	 */
	public int FTSearch(String query) throws NotesException {
		searched = Document.matching(entries(), query);
		return searched.size();
	}

	public void clear() {
		searched = null;
	}

	public ViewEntryCollection getAllEntries() {
		return new ViewEntryCollection(entries().size());
	}

	public Document getFirstDocument() {
		return getNthDocument(1);
	}

	public Document getNthDocument(int n) {
		List entries = entries();
		return n >= 1 && n <= entries.size() ? (Document) entries.get(n - 1) : null;
	}

	public Document getNextDocument(Document doc) {
		List entries = entries();
		int index = entries.indexOf(doc);
		return index >= 0 && index + 1 < entries.size() ? (Document) entries.get(index + 1) : null;
	}

	public void recycle() {
	}

	public void recycle(Vector objects) {
	}
}
