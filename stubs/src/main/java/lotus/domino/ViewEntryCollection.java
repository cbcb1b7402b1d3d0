/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

public class ViewEntryCollection {

	private int count;

	ViewEntryCollection(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
