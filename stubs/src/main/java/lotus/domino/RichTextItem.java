/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

public class RichTextItem extends Item {

	private StringBuffer text = new StringBuffer();

	RichTextItem(String name) {
		super(name, null);
		type = RICHTEXT;
	}

	public void appendText(String value) throws NotesException {
		text.append(value);
		update();
	}

	public void addNewLine(int count) throws NotesException {
		for (int i = 0; i < count; i++) {
			text.append('\n');
		}
		update();
	}

	public void addTab() throws NotesException {
		text.append('\t');
		update();
	}

	private void update() {
		values.clear();
		values.add(text.toString());
	}

	public String getText() {
		return text.toString();
	}
}
