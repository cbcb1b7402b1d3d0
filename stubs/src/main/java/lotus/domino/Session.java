/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.Vector;

public class Session implements Base {

	private NotesFactory.Server server;
	private String userName;

	Session(NotesFactory.Server server, String userName) {
		this.server = server;
		this.userName = userName;
	}

	public String getServerName() {
		return server.getName();
	}

	public DbDirectory getDbDirectory(String serverName) throws NotesException {
		return new DbDirectory(this);
	}

	Database getMailDatabase() throws NotesException {
		return server.findMailDatabase(userName);
	}

	/**
	 * A database of the session's server, by file path; "" or null as server name is the same
	 * server. An unknown path fails.
	 */
	public Database getDatabase(String serverName, String filePath) throws NotesException {
		Database db = server.getDatabase(filePath);
		if (db == null) {
			throw new NotesException(4063, "File does not exist: " + filePath);
		}
		return db;
	}

	public void recycle() {
	}

	public void recycle(Vector objects) {
	}
}
