/*
 * Stand-in for Oracle and DB2 data sources, whose servers can't be had here: it hands every call
 * on to another data source (H2 in the matching compatibility mode) and reports the given
 * database product name in the connections' metadata, so that code choosing its SQL by product
 * name takes the Oracle or DB2 path. Like those servers, it hands back the rows of a statement
 * that numbers them as row_num (row_number() over(...) as row_num) in row_num order, where H2
 * would keep table order.
 */
package stubs.jdbc;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class ProductNamedDataSource implements DataSource {

	private DataSource target;
	private String productName;

	public ProductNamedDataSource(DataSource target, String productName) {
		this.target = target;
		this.productName = productName;
	}

	public Connection getConnection() throws SQLException {
		return named(target.getConnection());
	}

	public Connection getConnection(String user, String password) throws SQLException {
		return named(target.getConnection(user, password));
	}

	private Connection named(final Connection connection) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Only SQL given to prepareStatement that contains " as row_num," (with a
						// column after it) gets the added order by; other statements come back in
						// H2's order.
						if (method.getName().equals("prepareStatement") && ((String) args[0]).indexOf(" as row_num,") >= 0) {
							args[0] = args[0] + " order by row_num";
						}
						Object result = call(method, connection, args);
						if (method.getName().equals("getMetaData")) {
							return metaData((DatabaseMetaData) result, (Connection) proxy);
						}
						return result;
					}
				});
	}

	private DatabaseMetaData metaData(final DatabaseMetaData metaData, final Connection connection) {
		return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class[] { DatabaseMetaData.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getDatabaseProductName")) {
							return productName;
						}
						if (method.getName().equals("getConnection")) {
							return connection;
						}
						return call(method, metaData, args);
					}
				});
	}

	private static Object call(Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	public PrintWriter getLogWriter() throws SQLException {
		return target.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		target.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		target.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return target.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return target.getParentLogger();
	}

	public Object unwrap(Class iface) throws SQLException {
		return target.unwrap(iface);
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return target.isWrapperFor(iface);
	}
}
