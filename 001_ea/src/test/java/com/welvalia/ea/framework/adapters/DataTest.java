/*
 * Before any test runs, starts one H2 TCP server holding two in-memory databases plus an in-memory
 * HSQLDB, binds them under the JNDI names the data configuration uses, and fills each with the
 * same ten account rows. The tests then call the access beans found through that configuration's
 * adapters, the static DBUtil methods and the pagination helper. They compare the XML, DOM and
 * result-set output against the known rows, and the GlicException messages only by their start.
 */
package com.welvalia.ea.framework.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.adapters.jdbc.JDBCAccessBean;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.data.pagination.PaginatedStatement;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.services.EAServicesFramework;
import com.welvalia.ea.framework.util.DBQueryResultSet;
import com.welvalia.ea.framework.util.DBUtil;
import com.welvalia.ea.framework.util.XMLResultSet;
import com.welvalia.ea.framework.util.XMLUtility;
import com.welvalia.ea.framework.view.PaginationData;
import com.welvalia.ea.framework.view.PaginationHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.Server;
import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import stubs.jdbc.ProductNamedDataSource;

/**
 * Access beans, paged queries and DBUtil against H2 (over TCP on 127.0.0.1,
 * reporting the DB2 or Oracle product name) and HSQLDB for a procedure with an OUT parameter.
 */
public class DataTest {

	/**
	 * Opening time of rows 1 to 9; row 10 has none.
	 */
	private static final Timestamp OPENED = Timestamp.valueOf("2020-01-02 03:04:05");

	/** Row 10's name: markup and an accented character. */
	private static final String CLOSED = "caf\u00e9 closed & gone";

	/**
	 * Started once for the class, on a port chosen at start, and stopped in stop().
	 */
	private static Server h2;
	private static GlicApplicationConfig appConfig;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the server starts so that it listens on the loopback interface only.
		System.setProperty("h2.bindAddress", "127.0.0.1");
		// Port 0 lets the server pick a free port, which h2() reads back; -ifNotExists lets the
		// TCP clients create the in-memory databases when they first connect.
		h2 = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		Context naming = new InitialContext(environment);
		// Both H2 databases run in a compatibility MODE and are wrapped so that their metadata
		// reports a DB2 or an Oracle product name, giving the same data under either name.
		naming.rebind("db2DataSource", new ProductNamedDataSource(h2("db2data;MODE=DB2"), "DB2/LINUXX8664"));
		naming.rebind("oracleDataSource", new ProductNamedDataSource(h2("oracledata;MODE=Oracle"), "Oracle"));
		JDBCDataSource hsql = new JDBCDataSource();
		hsql.setUrl("jdbc:hsqldb:mem:procedures");
		hsql.setUser("SA");
		hsql.setPassword("");
		naming.rebind("procedureDataSource", hsql);
		// The data sources are looked up again rather than built anew, so the tables are created
		// through the very objects bound under these names.
		create((DataSource) naming.lookup("db2DataSource"), null);
		create((DataSource) naming.lookup("oracleDataSource"), null);
		// HSQLDB gets the table plus the total procedure; for status ACTIVE it returns 10 + 20 +
		// ... + 90 = 450, the value accessBean expects.
		create(hsql, "create procedure total(in s varchar(20), out t integer) reads sql data "
				+ "begin atomic set t = (select sum(balance) from accounts where status = s); end");
		// create takes only one procedure, so the second one, label, is added over a separate
		// connection; label(10) returns row 10's name.
		Connection procedures = hsql.getConnection();
		procedures.createStatement().execute("create procedure label(in i int, out t varchar(40)) reads sql data "
				+ "begin atomic set t = (select name from accounts where id = i); end");
		procedures.close();
		appConfig = EAServicesFramework.createAppConfig("data/dataConfig.xml");
	}

	private static DataSource h2(String database) {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes;
		// without it the tables made in create would vanish when create closes its connection.
		dataSource.setURL("jdbc:h2:tcp://127.0.0.1:" + h2.getPort() + "/mem:" + database + ";DB_CLOSE_DELAY=-1");
		dataSource.setUser("sa");
		return dataSource;
	}

	private static void create(DataSource dataSource, String procedure) throws Exception {
		Connection connection = dataSource.getConnection();
		Statement statement = connection.createStatement();
		// Every database gets the same schema and rows. Rows 1 to 9 are ACTIVE, named nameN, with
		// balance N*10; row 10 is CLOSED, with balance 5 and no opening time. Each fee is N.50, so
		// row 2's is 2.50.
		statement.execute("create table accounts (id int primary key, name varchar(20), status varchar(20), balance int, opened timestamp, fee decimal(10,2))");
		PreparedStatement insert = connection.prepareStatement("insert into accounts values (?, ?, ?, ?, ?, ?)");
		for (int i = 1; i <= 10; i++) {
			insert.setInt(1, i);
			insert.setString(2, i < 10 ? "name" + i : CLOSED);
			insert.setString(3, i < 10 ? "ACTIVE" : "CLOSED");
			insert.setInt(4, i < 10 ? i * 10 : 5);
			insert.setTimestamp(5, i < 10 ? OPENED : null);
			insert.setBigDecimal(6, new BigDecimal(i + ".50"));
			insert.execute();
		}
		if (procedure != null) {
			statement.execute(procedure);
		}
		connection.close();
	}

	@AfterClass
	public static void stop() {
		h2.stop();
	}

	/**
	 * Every bean used is named accountBean; only the adapter name differs between them.
	 */
	private static JDBCAccessBean bean(String adapter) {
		return appConfig.findJDBCAdapter(adapter).findJDBCAccessBean("accountBean");
	}

	/**
	 * Copies into an ArrayList, since Arrays.asList alone gives a fixed-size list.
	 */
	private static List list(Object[] values) {
		return new ArrayList(Arrays.asList(values));
	}

	/** Queries as XML, DOM and result set, an insert, SQL parts and a procedure's OUT parameter. */
	@Test
	public void accessBean() throws Exception {
		JDBCAccessBean accounts = bean("accounts");
		// Row 10's name is read back through a parsed DOM, so the ampersand and the accented
		// character are compared as text, not as escaped markup.
		String xml = accounts.executeAsXML("byStatus", list(new Object[] { "CLOSED" }));
		assertEquals(CLOSED, XMLUtility.createXMLDOM(xml).getElementsByTagName("NAME").item(0).getTextContent());

		Document dom = accounts.executeAsDom("byStatus", list(new Object[] { "CLOSED" }));
		assertEquals(CLOSED, dom.getElementsByTagName("NAME").item(0).getTextContent());

		DBQueryResultSet rows = accounts.executeAsResultSet("byStatus", list(new Object[] { "ACTIVE" }));
		assertTrue(rows.next());
		assertEquals("name1", rows.getString("NAME"));
		assertEquals(OPENED, rows.getTimestamp("OPENED"));

		// Adds row 11 with status NEW, so the following byStatus query for NEW finds it.
		accounts.execute("insert", list(new Object[] { Integer.valueOf(11), "new", "NEW", Integer.valueOf(1), OPENED }));
		assertTrue(accounts.executeAsXML("byStatus", list(new Object[] { "NEW" })).contains("<NAME>new</NAME>"));

		// byColumn takes two lists: the first fills a part of the SQL text (the column name), the
		// second the bind parameters, so name and name3 select ID 3.
		assertTrue(accounts.executeAsXML("byColumn", list(new Object[] { "name" }), list(new Object[] { "name3" })).contains("<ID>3</ID>"));
		Document byName = accounts.executeAsDom("byColumn", list(new Object[] { "name" }), list(new Object[] { "name4" }));
		assertEquals("4", byName.getElementsByTagName("ID").item(0).getTextContent());

		String total = bean("procedures").executeAsXML("total", list(new Object[] { "ACTIVE" }));
		// The OUT parameter comes back as an out element named total, holding the 450 summed over
		// the active rows.
		assertTrue(total, total.contains("<out name=\"total\">450</out>"));
		String label = bean("procedures").executeAsXML("label", list(new Object[] { Integer.valueOf(10) }));
		assertEquals(CLOSED, XMLUtility.createXMLDOM(label).getElementsByTagName("out").item(0).getTextContent());
	}

	@Test
	public void accessBeanErrors() throws Exception {
		// The messages are checked by prefix only, so any text appended after it does not matter.
		assertFails(bean("accounts"), "nosuchmethod", "Error EAF001: running the method as XML failed");
		assertFails(bean("unbound"), "byStatus", "The data source could not be looked up");
		assertFails(bean("accounts"), "broken", "The JDBC interaction failed (error 0001): The query failed (error 42102)");
	}

	/**
	 * fail() throws an AssertionError, which the catch for GlicException lets through, so a method
	 * that runs makes the test fail; each call passes ACTIVE as its only parameter.
	 */
	private static void assertFails(JDBCAccessBean bean, String method, String message) {
		try {
			bean.executeAsXML(method, list(new Object[] { "ACTIVE" }));
			fail(method + " ran");
		} catch (GlicException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith(message));
		}
	}

	@Test
	public void dbUtilErrors() throws Exception {
		try {
			// start() binds nothing under this name, so the lookup fails before any query is run.
			DBUtil.executeQueryAsXML("jdbc/ledgerArchive", "select id from accounts", list(new Object[0]));
			fail("looked up");
		} catch (GlicException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("The JNDI name jdbc/ledgerArchive could not be looked up: "));
		}
		try {
			DBUtil.executeQueryAsXML("db2DataSource", "select id from no_such_table", list(new Object[0]));
			fail("ran");
		} catch (GlicException expected) {
			// (?s) lets .* match across line breaks in the message, which must still name the
			// missing table.
			assertTrue(expected.getMessage(), expected.getMessage().matches("(?s)The query failed \\(error 42102\\): .*NO_SUCH_TABLE.*"));
		}
	}

	/** A page of a paged query (sorted by balance, descending) on the DB2 and the Oracle form, and its navigation links. */
	@Test
	public void pagedQueries() throws Exception {
		String[] adapters = { "accounts", "oracleAccounts" };
		for (int i = 0; i < adapters.length; i++) {
			// Parameter 3 asks for the page starting at position 3. With balances sorted
			// descending (90, 80, 70, 60, ...), positions 3 and 4 hold name7 and name6, and name5
			// at position 5 falls outside the page.
			XMLResultSet page = bean(adapters[i]).executeAsXMLResultSet("page", list(new Object[] { "3" }));
			assertTrue(page.getResultXML(), page.getResultXML().matches("(?s).*<NAME>name7</NAME>.*<NAME>name6</NAME>.*"));
			assertTrue(page.getResultXML(), !page.getResultXML().contains("<NAME>name5</NAME>"));
			assertEquals(3, page.getRange().getStartPosition());
			assertEquals(2, page.getRange().getSize());
			assertEquals(9, page.getRange().getBoundaryEnd());
			assertEquals(1, page.getRange().getBoundaryStart());

			// With 2 rows a page, position 3 falls on page (3 - 1) / 2 + 1 = 2; with groups of 3
			// pages the next group starts at page 4, which the next link points to.
			PaginationData paging = new PaginationData();
			paging.setPageSize(2);
			paging.setGroupSize(3);
			paging.setRange(page.getRange());
			String navigation = PaginationHelper.addNavigation(page, paging);
			assertTrue(navigation, navigation.contains("<currentPage>2</currentPage>"));
			assertTrue(navigation, navigation.contains("<page num=\"4\"  nav=\"next\"  type=\"group\" />"));
		}
	}

	/** DBUtil queries, a result set's decimal and date, paged queries as XML and DOM, and an update's row count. */
	@Test
	public void dbUtil() throws Exception {
		// Row 10's markup and accented character must come through DBUtil's XML as well.
		String xml = DBUtil.executeQueryAsXML("db2DataSource", "select name from accounts where id = ?", list(new Object[] { Integer.valueOf(10) }));
		assertEquals(CLOSED, XMLUtility.createXMLDOM(xml).getElementsByTagName("NAME").item(0).getTextContent());
		DBQueryResultSet row = DBUtil.executeQuery("oracleDataSource", "select fee, opened from accounts where id = ?", list(new Object[] { Integer.valueOf(2) }));
		assertTrue(row.next());
		assertEquals(new BigDecimal("2.50"), row.getBigDecimal("FEE"));
		// The timestamp column, read as a date, must equal a java.sql.Date built from the same
		// instant.
		assertEquals(new java.sql.Date(OPENED.getTime()), row.getDate("OPENED"));
		DBQueryResultSet ids = DBUtil.executeQuery("oracleDataSource", "select cast(id as bigint) big from accounts where id <= ? order by id", list(new Object[] { Integer.valueOf(3) }));
		// last() moves to the third and last row, so the BIGINT cast reads back as 3.
		assertTrue(ids.last());
		assertEquals(3L, ids.getLong("BIG"));
		// A cast binary, a binary literal and a typed null, read back as bytes and as a string.
		DBQueryResultSet values = DBUtil.executeQuery("oracleDataSource", "select cast(X'0102' as binary(2)) b, X'0304' v, cast(null as varchar(5)) n from accounts where id = ?", list(new Object[] { Integer.valueOf(2) }));
		assertTrue(values.next());
		assertArrayEquals(new byte[] { 1, 2 }, values.getBytes("B"));
		assertArrayEquals(new byte[] { 3, 4 }, values.getBytes("V"));
		assertNull(values.getString("N"));
		// Closing a result set made around null must not throw.
		new DBQueryResultSet(null).close();

		String[] dataSources = { "db2DataSource", "oracleDataSource" };
		for (int i = 0; i < dataSources.length; i++) {
			PaginatedStatement statement = new PaginatedStatement();
			statement.setJNDIName(dataSources[i]);
			// The condition id <= 10 keeps out row 11, which accessBean may have inserted, so the
			// boundary stays at 10 rows.
			statement.setSQL("select id, name, balance as balance_from from accounts where id <= ?");
			statement.setParameters(list(new Object[] { Integer.valueOf(10) }));
			statement.setOrderBy("balance");
			// In ascending balance order the first three rows are row 10 (5), row 1 (10) and row 2
			// (20), so the page lists IDs 10, 1, 2 and its first NAME is row 10's.
			statement.setFetchSize(3);
			statement.setStartingPosition(1);
			XMLResultSet page = DBUtil.executeQueryAsXML(statement);
			assertTrue(page.getResultXML(), page.getResultXML().matches("(?s).*<ID>10</ID>.*<ID>1</ID>.*<ID>2</ID>.*"));
			assertEquals(1, page.getRange().getStartPosition());
			assertEquals(3, page.getRange().getSize());
			assertEquals(10, page.getRange().getBoundaryEnd());
			Document dom = (Document) DBUtil.executeQueryAsDOM(statement);
			assertEquals(3, dom.getElementsByTagName("row").getLength());
			assertEquals(CLOSED, dom.getElementsByTagName("NAME").item(0).getTextContent());
		}
		// Sets row 10's balance to 0; the returned count of changed rows must be 1.
		assertEquals(1, DBUtil.executePersistenceQuery("db2DataSource", "update accounts set balance = ? where id = ?",
				list(new Object[] { Integer.valueOf(0), Integer.valueOf(10) })));
	}
}
