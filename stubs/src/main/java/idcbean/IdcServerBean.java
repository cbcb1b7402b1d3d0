/*
 * Stand-in for the content server client (idcbean), which can't be had here. The servers are in
 * memory, one per reference (such as "socket:host:port"): a run or a test adds the users with
 * addUser, and fills the server with content through the check-in services themselves.
 */
package idcbean;

import idcbean.data.LWDataBinder;
import idcbean.data.LWResultSet;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdcServerBean {

	private static final Map servers = new HashMap();

	private static final String[] FIELDS = { "dID", "dDocName", "dDocTitle", "dDocType", "dDocAuthor", "dSecurityGroup",
			"dInDate", "dRevLabel", "dOriginalName" };

	private String reference;
	private Server server;
	private String responseString;
	private byte[] responseBytes;
	private ServerConnector connector = new ServerConnector();

	public static void addUser(String reference, String user, String password) {
		synchronized (servers) {
			Server server = (Server) servers.get(reference);
			if (server == null) {
				server = new Server();
				servers.put(reference, server);
			}
			server.users.put(user, password);
		}
	}

	public void setIdcReference(String reference) {
		this.reference = reference;
	}

	public String getIdcReference() {
		return reference;
	}

	/**
	 * Only the reference parameter is used here: webRoot and user are ignored and no connection is
	 * opened, whereas the client library connects to the content server named by the reference.
	 */
	public void init(String webRoot, String reference, String user) throws Exception {
		synchronized (servers) {
			server = (Server) servers.get(reference);
		}
		if (server == null) {
			throw new Exception("Unable to connect to the content server " + reference);
		}
	}

	public boolean validateUser(String user, String password, boolean checkPassword) {
		synchronized (server) {
			return server.users.containsKey(user) && (!checkPassword || String.valueOf(server.users.get(user)).equals(password));
		}
	}

	public ServerConnector getConnector() {
		return connector;
	}

	public String getResponseString() {
		return responseString;
	}

	/**
	 * The file of the last GET_FILE call, or null when it named no file.
	 */
	public BufferedInputStream getResponseStream() {
		return responseBytes == null ? null : new BufferedInputStream(new ByteArrayInputStream(responseBytes));
	}

	/**
	 * Runs the service named by the binder's IdcService value, and puts the answer (StatusCode,
	 * StatusMessage, result sets) back into the binder.
	 */
	public void executeService(LWDataBinder binder, boolean parseResponse) {
		responseString = null;
		responseBytes = null;
		String service = binder.getLocal("IdcService");
		synchronized (server) {
			try {
				if ("GET_SEARCH_RESULTS".equals(service)) {
					search(binder);
				} else if ("GET_FILE".equals(service)) {
					getFile(binder);
				} else if ("CHECKIN_NEW".equals(service) || "CHECKIN_UNIVERSAL".equals(service)) {
					checkIn(binder, "CHECKIN_NEW".equals(service));
				} else if ("CHECKOUT_BY_NAME".equals(service)) {
					checkOut(binder);
				} else if ("GET_OPTION_LIST".equals(service)) {
					optionList(binder);
				} else {
					status(binder, -1, "Unknown service " + service);
				}
			} catch (Exception e) {
				status(binder, -1, String.valueOf(e.getMessage()));
			}
		}
		if (responseString == null) {
			responseString = toHda(binder);
		}
	}

	private static void status(LWDataBinder binder, int code, String message) {
		binder.putLocal("StatusCode", String.valueOf(code));
		binder.putLocal("StatusMessage", message);
	}

	private Properties find(LWDataBinder binder) {
		String name = binder.getLocal("dDocName");
		if (name != null) {
			return (Properties) server.documents.get(name.toUpperCase());
		}
		String id = binder.getLocal("dID");
		for (Iterator it = server.documents.values().iterator(); id != null && it.hasNext();) {
			Properties doc = (Properties) it.next();
			if (id.equals(doc.getProperty("dID"))) {
				return doc;
			}
		}
		return null;
	}

	private void checkIn(LWDataBinder binder, boolean mustBeNew) throws Exception {
		String name = binder.getLocal("dDocName");
		if (name == null || name.trim().length() == 0) {
			status(binder, -1, "Content ID is missing");
			return;
		}
		Properties existing = (Properties) server.documents.get(name.toUpperCase());
		if (existing != null && mustBeNew) {
			status(binder, -1, "Content item " + name + " already exists");
			return;
		}
		Object[] file = binder.getFile("primaryFile");
		if (file == null || file[1] == null) {
			status(binder, -1, "Primary file is missing");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = (InputStream) file[1];
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Properties doc = new Properties();
		for (Enumeration keys = binder.getLocalData().propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (key.startsWith("d") || key.startsWith("x")) {
				doc.setProperty(key, binder.getLocal(key));
			}
		}
		doc.setProperty("dID", String.valueOf(++server.lastId));
		doc.setProperty("dRevLabel", existing == null ? "1" : String.valueOf(Integer.parseInt(existing.getProperty("dRevLabel")) + 1));
		doc.setProperty("dInDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		String path = String.valueOf(file[0]);
		doc.setProperty("dOriginalName", path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1));
		server.documents.put(name.toUpperCase(), doc);
		server.files.put(name.toUpperCase(), bytes.toByteArray());
		binder.putLocal("dID", doc.getProperty("dID"));
		status(binder, 0, "Checked in " + name + " revision " + doc.getProperty("dRevLabel"));
	}

	private void checkOut(LWDataBinder binder) {
		Properties doc = find(binder);
		if (doc == null) {
			status(binder, -1, "Content item " + binder.getLocal("dDocName") + " does not exist");
		} else if (doc.getProperty("dCheckoutUser") != null) {
			status(binder, -1, "Content item " + doc.getProperty("dDocName") + " is already checked out");
		} else {
			doc.setProperty("dCheckoutUser", String.valueOf(binder.getLocal("dUser")));
			status(binder, 0, "Checked out " + doc.getProperty("dDocName"));
		}
	}

	private void getFile(LWDataBinder binder) throws Exception {
		Properties doc = find(binder);
		if (doc == null) {
			status(binder, -1, "Content item " + binder.getLocal("dDocName") + " does not exist");
			responseString = "";
			return;
		}
		responseBytes = (byte[]) server.files.get(doc.getProperty("dDocName").toUpperCase());
		responseString = new String(responseBytes, "UTF-8");
		status(binder, 0, "OK");
	}

	/**
	 * QueryText: terms joined by <AND>, each "field <matches> `value`" (equal, ignoring case) or
	 * "field <substring> `value`" (contained, ignoring case).
	 */
	private void search(LWDataBinder binder) {
		String query = binder.getLocal("QueryText");
		List hits = new ArrayList();
		// This stub parses only <matches> and <substring> terms joined by <AND>. Any other
		// operator fails the whole search with status -1, including <OR> and <NOT>, which the
		// content server's query syntax accepts.
		Pattern term = Pattern.compile("\\s*(\\w+)\\s*<(matches|substring)>\\s*[`\"'](.*?)[`\"']\\s*");
		for (Iterator it = server.documents.values().iterator(); it.hasNext();) {
			Properties doc = (Properties) it.next();
			boolean match = true;
			String[] terms = query == null || query.trim().length() == 0 ? new String[0] : query.split("(?i)<and>");
			for (int i = 0; i < terms.length && match; i++) {
				Matcher m = term.matcher(terms[i]);
				if (!m.matches()) {
					status(binder, -1, "Unable to parse the query " + query);
					return;
				}
				String value = doc.getProperty(m.group(1), "").toLowerCase();
				String wanted = m.group(3).toLowerCase();
				match = m.group(2).equals("matches") ? value.equals(wanted) : value.indexOf(wanted) >= 0;
			}
			if (match) {
				hits.add(doc);
			}
		}
		final String sortField = binder.getLocal("SortField") == null ? "dDocName" : binder.getLocal("SortField");
		final boolean descending = "desc".equalsIgnoreCase(binder.getLocal("SortOrder"));
		Collections.sort(hits, new Comparator() {
			public int compare(Object a, Object b) {
				int order = ((Properties) a).getProperty(sortField, "").compareToIgnoreCase(((Properties) b).getProperty(sortField, ""));
				return descending ? -order : order;
			}
		});
		int start = parse(binder.getLocal("StartRow"), 1);
		int count = parse(binder.getLocal("ResultCount"), 25);
		Vector fields = new Vector();
		for (int i = 0; i < FIELDS.length; i++) {
			fields.add(FIELDS[i]);
		}
		for (Iterator it = hits.iterator(); it.hasNext();) {
			for (Enumeration keys = ((Properties) it.next()).propertyNames(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				if (!fields.contains(key)) {
					fields.add(key);
				}
			}
		}
		LWResultSet results = new LWResultSet(fields);
		for (int i = start - 1; i >= 0 && i < hits.size() && i < start - 1 + count; i++) {
			Vector row = new Vector();
			for (int f = 0; f < fields.size(); f++) {
				row.add(((Properties) hits.get(i)).getProperty((String) fields.get(f), ""));
			}
			results.addRow(row);
		}
		binder.addResultSet("SearchResults", results);
		binder.putLocal("TotalRows", String.valueOf(hits.size()));
		status(binder, 0, "OK");
	}

	/**
	 * The distinct values that the documents hold for the field named by dOptionListKey, as the
	 * result set OptionList (field dOption).
	 */
	private void optionList(LWDataBinder binder) {
		String key = binder.getLocal("dOptionListKey");
		if (key == null) {
			status(binder, -1, "Option list key is missing");
			return;
		}
		TreeSet options = new TreeSet();
		for (Iterator it = server.documents.values().iterator(); it.hasNext();) {
			String value = ((Properties) it.next()).getProperty(key);
			if (value != null) {
				options.add(value);
			}
		}
		LWResultSet results = new LWResultSet(new Vector(Collections.singleton("dOption")));
		for (Iterator it = options.iterator(); it.hasNext();) {
			results.addRow(new Vector(Collections.singleton(it.next())));
		}
		binder.addResultSet("OptionList", results);
		status(binder, 0, "OK");
	}

	private static int parse(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return otherwise;
		}
	}

	/**
	 * The binder's answer as text: the local data, then each result set named in it.
	 */
	private static String toHda(LWDataBinder binder) {
		StringBuffer text = new StringBuffer("@Properties LocalData\n");
		for (Enumeration keys = binder.getLocalData().propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			text.append(key).append('=').append(binder.getLocal(key)).append('\n');
		}
		text.append("@end\n");
		String[] names = { "SearchResults", "OptionList" };
		for (int n = 0; n < names.length; n++) {
			LWResultSet results = binder.getResultSet(names[n]);
			if (results == null) {
				continue;
			}
			text.append("@ResultSet ").append(names[n]).append('\n').append(results.getNumFields()).append('\n');
			for (int f = 0; f < results.getNumFields(); f++) {
				text.append(results.getFieldName(f)).append('\n');
			}
			for (boolean row = results.first(); row; row = results.next()) {
				for (int f = 0; f < results.getNumFields(); f++) {
					text.append(results.getStringValue(f)).append('\n');
				}
			}
			results.reset();
			text.append("@end\n");
		}
		return text.toString();
	}

	/**
	 * The connection to the server; closing it ends the session, and the next call opens another.
	 */
	public static class ServerConnector {
		/**
		 * This does nothing in this stub because no connection is held, unlike the client library,
		 * where it closes the open server connection.
		 */
		public void closeServerConnection() {
		}
	}

	private static class Server {
		private Map users = new HashMap();
		private Map documents = new LinkedHashMap();
		private Map files = new HashMap();
		private int lastId = 0;
	}
}
