/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Database implements Base {

	private NotesFactory.Server server;
	private String filePath;
	private List documents = new ArrayList();
	private Map views = new HashMap();

	Database(NotesFactory.Server server, String filePath) {
		this.server = server;
		this.filePath = filePath;
	}

	NotesFactory.Server getServer() {
		return server;
	}

	public String getFilePath() {
		return filePath;
	}

	synchronized List documents() {
		return new ArrayList(documents);
	}

	synchronized void add(Document doc) {
		if (!documents.contains(doc)) {
			documents.add(doc);
		}
	}

	public Document createDocument() {
		return new Document(this);
	}

	/**
	 * Defines a view of the documents of the given form (all when null), sorted by the item.
	 */
	public synchronized View addView(String name, String form, String sortItem) {
		View view = new View(this, name, form, sortItem);
		views.put(name, view);
		return view;
	}

	public synchronized View getView(String name) throws NotesException {
		View view = (View) views.get(name);
		if (view == null) {
			throw new NotesException(4005, "Entry not found in index: view " + name + " in " + filePath);
		}
		return view;
	}

	public DocumentCollection getAllDocuments() {
		return new DocumentCollection(documents());
	}

	public DocumentCollection FTSearch(String query) throws NotesException {
		return new DocumentCollection(Document.matching(documents(), query));
	}

	/**
	 * The document with that universal ID, or null.
	 */
	public Document getDocumentByUNID(String unid) throws NotesException {
		for (Iterator it = documents().iterator(); it.hasNext();) {
			Document doc = (Document) it.next();
			if (doc.getUniversalID().equalsIgnoreCase(unid)) {
				return doc;
			}
		}
		return null;
	}

	public void recycle() {
	}

	public void recycle(Vector objects) {
	}
}
