/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.Vector;

public interface Base {

	public void recycle() throws NotesException;

	public void recycle(Vector objects) throws NotesException;
}
