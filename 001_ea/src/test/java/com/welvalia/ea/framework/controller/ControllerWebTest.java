/*
 * Runs the test web application in one embedded server shared by every test and drives it over
 * HTTP through WebTestServer, whose per-thread session cookie keeps each thread in its own
 * session. The tests check rendered pages and content types, the page key written into forms, and
 * the return to a recorded page on errors. They also cover uploads, routing by path prefix,
 * refused access and a configuration that fails to parse.
 */
package com.welvalia.ea.framework.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The controller and view servlets of a test application in Jetty. */
public class ControllerWebTest {

	/**
	 * Created once in start(), with the controller loaded at startup and the admin application
	 * configured.
	 */
	private static WebTestServer server;

	/** The history key of a rendered page, in its hidden field. */
	private static final Pattern PAGE_KEY = Pattern.compile("name=\"ea.page.key\"[^>]*value=\"(\\d+)\"");

	@BeforeClass
	public static void start() throws Exception {
		Map parameters = new HashMap();
		// Adds an application under the admin prefix with its own configuration file;
		// subApplicationByPrefix uses it.
		parameters.put("config/admin", "/WEB-INF/admin/glicConfig.xml");
		server = new WebTestServer("webapp", parameters, true);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** An action's form is populated and its XSL view rendered. */
	@Test
	public void actionRendersItsXslPage() throws Exception {
		String page = server.get("/page.do?name=Ada");
		assertTrue(page, page.contains("Hello Ada"));
		// Every rendered form must carry the hidden ea.page.key field with a numeric history key.
		assertTrue(page, page.matches("(?s).*<input[^>]*name=\"ea.page.key\"[^>]*value=\"\\d+\".*"));
	}

	/** The renderers chosen by file name and content type. */
	@Test
	public void eachRendererKind() throws Exception {
		// Dropping this thread's cookie starts a new session; with no cookie yet, the session id
		// is encoded into the link's URL, as the jsessionid check expects.
		server.cookie.remove();
		String html = server.get("/html.do");
		assertTrue(html, html.matches("(?s).*href=\"next.do;jsessionid=[^\"]+\".*"));
		assertTrue(html, html.contains("ea.page.key"));

		HttpURLConnection xml = server.request("/xml.do", null, null);
		// Only the part before ';' is compared, so a charset parameter does not matter.
		assertEquals("text/xml", xml.getContentType().split(";")[0]);
		assertTrue(new String(WebTestServer.read(xml)).contains("<row id=\"2\">pears</row>"));
		assertTrue(server.get("/rows.do").contains("<row id=\"2\">pears</row>"));

		HttpURLConnection xls = server.request("/xls.do", null, null);
		assertEquals("application/vnd.ms-excel", xls.getContentType().split(";")[0]);
		assertTrue(new String(WebTestServer.read(xls)).matches("(?s).*<td>2</td>\\s*<td>pears</td>.*"));

		HttpURLConnection pdf = server.request("/pdf.do", null, null);
		assertEquals("application/pdf", pdf.getContentType());
		// ISO-8859-1 turns each byte into one character, so the PDF header is compared byte for
		// byte.
		assertTrue(new String(WebTestServer.read(pdf), "ISO-8859-1").startsWith("%PDF"));

		HttpURLConnection bytes = server.request("/bytes.do", null, null);
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3, 4 }, WebTestServer.read(bytes)));
	}

	/** An error page with the errors, and the previous page again with the field's error. */
	@Test
	public void errorsAreDisplayed() throws Exception {
		String errorPage = server.get("/fail.do");
		assertTrue(errorPage, errorPage.contains("Something went wrong: no data"));

		String page = server.get("/page.do?name=Ada");
		Matcher key = PAGE_KEY.matcher(page);
		assertTrue(page, key.find());
		// An empty name sent with the page key makes the save action throw errors that ask for the
		// previous page. The page recorded under that key (Hello Ada) comes back with the field's
		// message.
		String again = server.post("/save.do", "name=&ea.page.key=" + key.group(1));
		assertTrue(again, again.contains("Hello Ada"));
		assertTrue(again, again.contains("A name is required"));
		// With no page key and a name, the save succeeds; replaceAll reduces the page to Hello Bo,
		// or leaves the whole page in the failure message if that text is missing.
		assertEquals("Hello Bo", server.post("/save.do", "name=Bo").replaceAll("(?s).*(Hello Bo).*", "$1"));
	}

	/** Sessions at the same time each get their own page and their own previous page back. */
	@Test
	public void concurrentSessionsKeepTheirOwnPages() throws Exception {
		final List failures = Collections.synchronizedList(new ArrayList());
		// 12 users of 25 rounds each make the 300 requests named in the message; each thread has
		// its own cookie and so its own session.
		Thread[] users = new Thread[12];
		for (int u = 0; u < users.length; u++) {
			final String user = "U" + u;
			users[u] = new Thread() {
				public void run() {
					try {
						for (int r = 0; r < 25; r++) {
							String name = user + "r" + r;
							String page = server.get("/page.do?name=" + name);
							Matcher key = PAGE_KEY.matcher(page);
							String again = key.find() ? server.post("/save.do", "name=&ea.page.key=" + key.group(1)) : "";
							// The trailing < keeps U1r1 from matching inside U1r10 or U1r11.
							if (!page.contains("Hello " + name + "<") || !again.contains("Hello " + name + "<")) {
								failures.add(name + ": " + again);
							}
						}
					} catch (Exception e) {
						failures.add(user + ": " + e);
					}
				}
			};
			users[u].start();
		}
		for (int u = 0; u < users.length; u++) {
			users[u].join();
		}
		assertTrue(failures.size() + " wrong of 300: " + failures, failures.isEmpty());
	}

	/** A multipart form reaches the form bean; a file over the size limit is reported. */
	@Test
	public void multipartUpload() throws Exception {
		String small = new String(WebTestServer.read(server.request("/upload.do", "multipart/form-data; boundary=XyZ", multipart("hello"))));
		assertTrue(small, small.contains("<upload name=\"Ada\" file=\"notes.txt\" size=\"5\"/>"));
		// 4096 characters, expected to pass the test application's upload limit, where hello is
		// only 5 bytes.
		char[] big = new char[4096];
		Arrays.fill(big, 'x');
		String large = new String(WebTestServer.read(server.request("/upload.do", "multipart/form-data; boundary=XyZ", multipart(new String(big)))));
		assertTrue(large, large.contains("too large"));
	}

	private static byte[] multipart(String content) throws Exception {
		return ("--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAda\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ content + "\r\n--XyZ--\r\n").getBytes("UTF-8");
	}

	/** The application with the longest prefix of the path, with its own messages. */
	@Test
	public void subApplicationByPrefix() throws Exception {
		String list = server.get("/admin/list.do");
		assertTrue(list, list.contains("<list app=\"ADMIN\">Administration</list>"));
		// Without the admin prefix, the list action has no mapping.
		assertEquals(404, server.request("/list.do", null, null).getResponseCode());
	}

	/** An imported configuration file gives the application its global forward. */
	@Test
	public void importedForward() throws Exception {
		assertTrue(server.get("/imported.do").contains("<row id=\"1\">apples</row>"));
	}

	@Test
	public void unmappedPathAndRefusedRole() throws Exception {
		assertEquals(404, server.request("/nowhere.do", null, null).getResponseCode());
		assertEquals(403, server.request("/secret.do", null, null).getResponseCode());
	}

	@Test
	public void configThatDoesNotParseMakesTheServletUnavailable() throws Exception {
		// This server is not loaded at startup, so the controller first initialises on this
		// request and fails on the broken configuration.
		WebTestServer broken = new WebTestServer("brokenapp", null, false);
		try {
			HttpURLConnection connection = broken.request("/page.do", null, null);
			assertEquals(404, connection.getResponseCode());
			assertEquals("Parsing error processing the configuration file /WEB-INF/glicConfig.xml",
					broken.controller.getUnavailableException().getMessage());
		} finally {
			broken.stop();
		}
	}
}
