/*
 * Stand-in for the content server client (idcbean), which can't be had here. The server is in
 * memory: see IdcServerBean for how a run or a test fills it.
 */
package idcbean.data;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The request and answer of a service call: local values, named result sets and files to send.
 */
public class LWDataBinder {

	private Properties localData = new Properties();
	private Map resultSets = new HashMap();
	private Map files = new HashMap();

	public void putLocal(String name, String value) {
		localData.setProperty(name, value);
	}

	public String getLocal(String name) {
		return localData.getProperty(name);
	}

	public Properties getLocalData() {
		return localData;
	}

	public void addResultSet(String name, LWResultSet resultSet) {
		resultSets.put(name, resultSet);
	}

	public LWResultSet getResultSet(String name) {
		return (LWResultSet) resultSets.get(name);
	}

	public void serverAddFile(String fieldName, String filePath, InputStream stream, long length) {
		files.put(fieldName, new Object[] { filePath, stream });
	}

	/**
	 * The path and stream added under the field name, or null.
	 */
	public Object[] getFile(String fieldName) {
		return (Object[]) files.get(fieldName);
	}

	public void clear() {
		localData.clear();
		resultSets.clear();
		files.clear();
	}
}
