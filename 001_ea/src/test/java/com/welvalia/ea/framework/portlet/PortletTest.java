/*
 * Runs the portlet through PortalServlet in a shared Jetty server and checks the pages it renders
 * over HTTP. start configures the portal servlet with the portlet class, its config file, its home
 * page and no XML validation before any test runs, and stop shuts the server down after all of
 * them. link pulls a portlet link out of a rendered page so that a test can follow it as a later
 * request. homePageActionAndCache follows a link and then checks when a plain request gets the
 * earlier page back. actionWithoutRoleIsRefused follows a link to a protected action and expects a
 * 500 error page.
 */
package com.welvalia.ea.framework.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvalia.ea.framework.controller.WebTestServer;

import java.net.HttpURLConnection;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.portal.PortalServlet;

/**
 * The test application's portlet, a sub-application with the prefix /portlet, in the portal
 * stand-in at /app/portal.
 */
public class PortletTest {

	/**
	 * Created once in start and shared by both tests, so state kept by the portal carries over
	 * from one test to the next.
	 */
	private static WebTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebTestServer("webapp", null, false);
		ServletHolder portal = new ServletHolder("portal", PortalServlet.class);
		portal.setInitParameter("portletClass", TestPortlet.class.getName());
		portal.setInitParameter("config/portlet", "/WEB-INF/portlet/glicConfig.xml");
		portal.setInitParameter("homePage", "/portlet/page.do");
		portal.setInitParameter("validating", "false");
		server.addServlet(portal, "/portal");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The link of the page whose text is given, as a path below /app. */
	private static String link(String page, String text) {
		// end is the index just before the closing quote of the anchor with this text. If the text
		// is missing it is -1, and the substring below throws.
		int end = page.indexOf("\">" + text + "</a>");
		// The search for href=" runs backwards from end so that it finds this anchor's own href;
		// the 6 skips the six characters of href=".
		String href = page.substring(page.lastIndexOf("href=\"", end) + 6, end).replace("&amp;", "&");
		assertTrue(href, href.startsWith("/app/portal?"));
		// Cutting the first 4 characters drops /app, so /app/portal?x becomes /portal?x, the form
		// that server.get expects.
		return href.substring(4);
	}

	@Test
	public void homePageActionAndCache() throws Exception {
		String home = server.get("/portal?name=Ada");
		assertTrue(home, home.contains("<h1>Hello Ada</h1>"));
		String next = link(home, "next");
		assertTrue(next, next.contains("portletAction=%40%40portlet%40%40page.do") && next.contains("name=next"));
		assertTrue(server.get(next).contains("<h1>Hello next</h1>"));

		// A new name without eacache=false still gets the page of the followed action, and only
		// eacache=false renders it for Bob.
		assertTrue(server.get("/portal?name=Bob").contains("<h1>Hello next</h1>"));
		assertTrue(server.get("/portal?name=Bob&eacache=false").contains("<h1>Hello Bob</h1>"));
	}

	@Test
	public void actionWithoutRoleIsRefused() throws Exception {
		String secret = link(server.get("/portal?eacache=false"), "secret");
		HttpURLConnection connection = server.request(secret, null, null);
		assertEquals(500, connection.getResponseCode());
		String page = new String(WebTestServer.read(connection), "UTF-8");
		assertTrue(page, page.contains("User is not authorized to access the action /secret"));
	}
}
