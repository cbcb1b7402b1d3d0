/*
 * Stand-in for the Lotus Domino Java API (lotus.domino), which can't be had here. The server is in
 * memory: see NotesFactory for how a run or a test fills it.
 */
package lotus.domino;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens sessions on in-memory servers, one per host name. A run or a test fills a server with
 * addUser (a user, the password and a mail database) and createDatabase (then views with
 * Database.addView and View.addColumn, and documents with createDocument, appendItemValue and
 * save).
 */
public class NotesFactory {

	private static final Map servers = new HashMap();

	public static Session createSession(String host, String user, String password) throws NotesException {
		Server server;
		synchronized (servers) {
			server = (Server) servers.get(host);
		}
		if (server == null) {
			throw new NotesException(4000, "Unable to find path to server " + host);
		}
		if (user == null || !server.checkPassword(user, password)) {
			throw new NotesException(4000, "Wrong Password. (Passwords are case sensitive - be sure to use correct upper and lower case.)");
		}
		return new Session(server, user);
	}

	public static Database addUser(String host, String user, String password, String mailFile) {
		Server server = server(host);
		synchronized (server) {
			server.passwords.put(user, password);
			server.mailFiles.put(user, mailFile);
		}
		return createDatabase(host, mailFile);
	}

	/**
	 * The database of that path on the host, made empty when it doesn't exist yet.
	 */
	public static Database createDatabase(String host, String filePath) {
		Server server = server(host);
		synchronized (server) {
			Database db = (Database) server.databases.get(filePath);
			if (db == null) {
				db = new Database(server, filePath);
				server.databases.put(filePath, db);
			}
			return db;
		}
	}

	private static Server server(String host) {
		synchronized (servers) {
			Server server = (Server) servers.get(host);
			if (server == null) {
				server = new Server(host);
				servers.put(host, server);
			}
			return server;
		}
	}

	static class Server {
		private String name;
		private Map passwords = new HashMap();
		private Map mailFiles = new HashMap();
		private Map databases = new HashMap();

		Server(String name) {
			this.name = name;
		}

		String getName() {
			return name;
		}

		synchronized boolean checkPassword(String user, String password) {
			return passwords.containsKey(user) && String.valueOf(passwords.get(user)).equals(password);
		}

		synchronized Database getDatabase(String filePath) {
			return (Database) databases.get(filePath);
		}

		/**
		 * The mail database of a user named by name or by an address whose local part is the name.
		 */
		synchronized Database findMailDatabase(String recipient) throws NotesException {
			for (Iterator it = mailFiles.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String user = (String) entry.getKey();
				int at = recipient.indexOf('@');
				if (user.equalsIgnoreCase(recipient) || (at > 0 && user.equalsIgnoreCase(recipient.substring(0, at)))) {
					return (Database) databases.get(entry.getValue());
				}
			}
			throw new NotesException(4294, "User " + recipient + " is not listed in the Domino Directory");
		}
	}
}
