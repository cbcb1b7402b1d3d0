/*
 * Registers the user "editor" with IdcServerBean under two socket addresses, binds content-server
 * URLs in JNDI and loads contentConfig.xml. start also checks in two pages, so the content service
 * and one editor connection are shared by every test. contentService runs the configured queries
 * and publish actions against those pages. unknownUser checks a failed login and a query of the
 * wrong kind, and rewriteLinks calls CMSURLRewriterImpl directly on a page with each kind of link.
 */
package com.welvalia.ea.framework.services.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.cms.CMSConnection;
import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.cms.CMSResultSet;
import com.welvalia.ea.framework.services.EAServicesFramework;

import idcbean.IdcServerBean;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queries and publishing through the content service of an application, on the content-server
 * stand-in, and URL rewriting.
 */
public class ContentTest {

	/**
	 * Has a relative page link with a query and an absolute image path, so both rewrite rules show
	 * up when the page is read back.
	 */
	private static final String PAGE = "<html><head><title>Home</title></head><body><p>Welcome</p>"
			+ "<a href=\"benefits.htm?plan=a\">Benefits</a><img src=\"/images/logo.gif\"></body></html>";

	/**
	 * The "cms" service of the loaded configuration, shared by all tests.
	 */
	private static ContentService cms;

	/**
	 * Opened once in start as editor and reused by every call.
	 */
	private static CMSConnection connection;

	@BeforeClass
	public static void start() throws Exception {
		IdcServerBean.addUser("socket:127.0.0.1:4444", "editor", "secret");
		// The second address serves the service bound to a URL without a port, which the test
		// expects to reach port 80.
		IdcServerBean.addUser("socket:127.0.0.1:80", "editor", "secret");
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		Context naming = new InitialContext(environment);
		naming.rebind("cmsReference", new URL("http://127.0.0.1:4444"));
		naming.rebind("cmsDefaultPort", new URL("http://127.0.0.1"));
		naming.rebind("cmsWebRoot", new URL("http://127.0.0.1/cs/"));
		naming.rebind("cmsServer", new URL("http://127.0.0.1/cs/"));
		cms = EAServicesFramework.createAppConfig("content/contentConfig.xml").findContentService("cms");
		connection = cms.getConnection("editor", "secret");
		// A successful check-in returns 0; checking in an existing name later returns -1.
		assertEquals(0, checkIn("HOME", "Home page", null, PAGE));
		assertEquals(0, checkIn("LEAVE", "Leave form", "Form", "<html><body>Leave</body></html>"));
	}

	/**
	 * Sets dDocType only when a type is given, names the file after the lowercased name ("HOME"
	 * gives "home.htm") and sends the HTML as UTF-8 bytes.
	 */
	private static int checkIn(String name, String title, String type, String html) throws Exception {
		HashMap values = new HashMap();
		values.put("dDocName", name);
		values.put("dDocTitle", title);
		if (type != null) {
			values.put("dDocType", type);
		}
		return cms.findPublish("add").checkIn(connection, values, name.toLowerCase() + ".htm", new ByteArrayInputStream(html.getBytes("UTF-8")));
	}

	/** Checked-in pages are found, read with rewritten links, read as bytes and checked out. */
	@Test
	public void contentService() throws Exception {
		HashMap values = new HashMap();
		// Query values are String arrays.
		values.put("QueryText", new String[] { "page" });
		CMSResultSet results = cms.findQuery("search").execute(connection, values);
		// Only HOME matches; its type is "Page" although it was checked in without one.
		assertEquals(1, results.getNumRows());
		assertTrue(results.first());
		assertEquals("HOME", results.getStringValue("dDocName"));
		assertEquals("Page", results.getStringValue("dDocType"));
		assertEquals("1", results.getMetaData().getProperty("TotalRows"));

		// getFile returns the body with tags in upper case, the page link turned into the portal
		// action with docname taken from the file name, and the image resolved against the web
		// root.
		String html = cms.findQuery("page").getFile(connection, null);
		assertTrue(html, html.startsWith("<P>Welcome</P>"));
		assertTrue(html, html.contains("href=\"##Start##/portal/show.do?plan=a&docname=benefits&site=hr##End##\""));
		assertTrue(html, html.contains("src=\"http://127.0.0.1/cs/images/logo.gif\""));
		// getFileData and getString return the page exactly as it was checked in.
		assertArrayEquals(PAGE.getBytes("UTF-8"), cms.findQuery("page").getFileData(connection, null));
		assertEquals(PAGE, cms.findQuery("page").getString(connection, null));

		assertEquals(Arrays.asList(new String[] { "Form", "Page" }), cms.findQuery("types").executeList(connection, null));

		HashMap lock = new HashMap();
		lock.put("dDocName", "LEAVE");
		// A first lock returns 0; the test expects -1 for a second lock, an unknown name and a
		// repeated check-in.
		assertEquals(0, cms.findPublish("lock").checkOut(connection, lock));
		assertEquals(-1, cms.findPublish("lock").checkOut(connection, lock));
		lock.put("dDocName", "NOPE");
		assertEquals(-1, cms.findPublish("lock").checkOut(connection, lock));
		assertEquals(-1, checkIn("HOME", "Again", null, PAGE));

		// A second configuration loaded from the same file supplies the service on the default
		// port.
		ContentService defaultPort = EAServicesFramework.createAppConfig("content/contentConfig.xml").findContentService("defaultPort");
		assertNotNull(defaultPort.getConnection("editor", "secret"));
	}

	@Test
	public void unknownUser() throws Exception {
		try {
			cms.getConnection("visitor", "secret");
			fail("an unknown user connected");
		} catch (CMSException expected) {
			assertEquals("Validation Failed for user: visitor", expected.getMessage());
		}
		try {
			// "page" is a file query, so executeList refuses it with a message that names
			// GET_FILE.
			cms.findQuery("page").executeList(connection, null);
			fail("a file query gave an option list");
		} catch (CMSException expected) {
			assertTrue(expected.getMessage().contains("GET_FILE"));
		}
	}

	/** Links of the body are rewritten against the base; pages go through the action. */
	@Test
	public void rewriteLinks() throws Exception {
		String html = "<html><head><link href=\"site.css\"></head><body>"
				+ "<a href=\"news/today.html#top\" target=\"main\">Today</a>"
				+ "<a href=\"report.pdf\">Report</a>"
				+ "<a href=\"https://example.org/\">Out</a>"
				+ "<a href=\"#end\">End</a>"
				+ "<form action=\"/apply.htm\"><input type=\"image\" src=\"go.gif\"><input type=\"text\" src=\"no.gif\"></form>"
				+ "</body></html>";
		// With an action, .htm and .html links become the action with docname set to the file's
		// base name, losing fragment and target. Other files and outside links get the base and
		// target="_new", fragment-only links stay, the head and closing body tag are dropped, and
		// src is rewritten only for image inputs.
		String body = new CMSURLRewriterImpl().rewriteHTML(html, "http://cms/root/", "/show.do");
		assertTrue(body, body.startsWith("<A href=\"##Start##/show.do?docname=today##End##\">Today</A>"));
		assertTrue(body, body.contains("<A href=\"http://cms/root/report.pdf\" target=\"_new\">Report</A>"));
		assertTrue(body, body.contains("<A href=\"https://example.org/\" target=\"_new\">Out</A>"));
		assertTrue(body, body.contains("<A href=\"#end\">End</A>"));
		assertTrue(body, body.contains("<FORM action=\"##Start##/show.do?docname=apply##End##\">"));
		assertTrue(body, body.contains("<INPUT type=\"image\" src=\"http://cms/root/go.gif\">"));
		assertTrue(body, body.contains("src=\"no.gif\""));
		assertTrue(body, !body.contains("site.css") && !body.contains("</BODY>"));

		// Without an action, page links are made absolute too; the base has no trailing slash and
		// is still joined with one.
		body = new CMSURLRewriterImpl().rewriteHTML(html, "http://cms/root");
		assertTrue(body, body.startsWith("<A href=\"http://cms/root/news/today.html#top\" target=\"_new\">Today</A>"));
		// An empty base still leaves fragment-only links unchanged.
		assertTrue(new CMSURLRewriterImpl().rewriteHTML(html, "", "/show.do").contains("<A href=\"#end\">End</A>"));
	}
}
