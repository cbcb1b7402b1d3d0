/*
 * Builds a servlet context with sessions under /app, maps the framework controller to *.do and the
 * view servlet to its path, and starts it on a free port of the loopback interface. request()
 * sends a GET or POST, carrying and updating a session cookie for each calling thread. read(),
 * get() and post() turn the answer into bytes or UTF-8 text, error pages included.
 */
package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.view.ViewServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The test web application in an embedded Jetty on 127.0.0.1: the controller servlet on *.do and
 * the view servlet, over the files of a folder of the test resources.
 */
public class WebTestServer {

	private Server server;
	private ServletContextHandler context;
	public ServletHolder controller;
	private String base;
	/**
	 * One cookie per thread, so concurrent test threads each keep their own session; a test can
	 * remove it to start a new session.
	 */
	public ThreadLocal cookie = new ThreadLocal();

	public WebTestServer(String webapp, Map controllerParameters, boolean loadOnStartup) throws Exception {
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		context.setResourceBase(new File(WebTestServer.class.getResource("/" + webapp).toURI()).getPath());
		controller = new ServletHolder("action", EAFrameworkServlet.class);
		if (controllerParameters != null) {
			controller.setInitParameters(controllerParameters);
		}
		controller.setInitParameter("validating", "false");
		// With an init order the controller loads when the server starts; without one, it loads on
		// the first request it receives.
		if (loadOnStartup) {
			controller.setInitOrder(1);
		}
		context.addServlet(controller, "*.do");
		context.addServlet(new ServletHolder("ViewServlet", ViewServlet.class), "/servlet/ViewServlet");
		server = start(context);
		base = "http://127.0.0.1:" + port(server) + "/app";
	}

	/**
	 * Starts a Jetty with the handler on 127.0.0.1, at a port chosen at run time.
	 */
	public static Server start(Handler handler) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port, which port() reads back.
		connector.setPort(0);
		server.addConnector(connector);
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void addServlet(ServletHolder servlet, String path) {
		context.addServlet(servlet, path);
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends the request (a POST when there is a body) with the session cookie, and returns the
	 * connection after reading the answer into it.
	 */
	public HttpURLConnection request(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookie.get() != null) {
			connection.setRequestProperty("Cookie", (String) cookie.get());
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		// Asking for a header sends the request and reads the response head; only the name=value
		// part of a new Set-Cookie is kept, and it replaces this thread's cookie.
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie.set(setCookie.split(";")[0]);
		}
		return connection;
	}

	public static byte[] read(HttpURLConnection connection) throws Exception {
		// From status 400 on, the body is in the error stream, so error pages can be read as text
		// too.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream; a null stream gives an empty array.
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	public String get(String path) throws Exception {
		return new String(read(request(path, null, null)), "UTF-8");
	}

	public String post(String path, String form) throws Exception {
		return new String(read(request(path, "application/x-www-form-urlencoded", form.getBytes("UTF-8"))), "UTF-8");
	}
}
