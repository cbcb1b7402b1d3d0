/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

public class ViewColumn {

	private String itemName;
	private boolean hidden;

	ViewColumn(String itemName, boolean hidden) {
		this.itemName = itemName;
		this.hidden = hidden;
	}

	public String getItemName() {
		return itemName;
	}

	public boolean isHidden() {
		return hidden;
	}
}
