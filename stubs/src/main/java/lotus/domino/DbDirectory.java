/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

public class DbDirectory {

	private Session session;

	DbDirectory(Session session) {
		this.session = session;
	}

	/**
	 * The mail database of the session's user.
	 */
	public Database openMailDatabase() throws NotesException {
		return session.getMailDatabase();
	}
}
