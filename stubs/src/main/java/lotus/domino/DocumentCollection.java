/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.List;

public class DocumentCollection {

	private List documents;
	private int position = 0;

	DocumentCollection(List documents) {
		this.documents = documents;
	}

	public int getCount() {
		return documents.size();
	}

	/**
	 * The document at the 1-based position, which becomes the current one; null past the end.
	 */
	public Document getNthDocument(int n) {
		position = n;
		return n >= 1 && n <= documents.size() ? (Document) documents.get(n - 1) : null;
	}

	public Document getFirstDocument() {
		return getNthDocument(1);
	}

	public Document getNextDocument() {
		return getNthDocument(position + 1);
	}
}
