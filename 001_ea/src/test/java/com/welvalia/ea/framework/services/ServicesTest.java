/*
 * Starts an embedded ActiveMQ broker, binds its connection factory and two queues in JNDI, deploys
 * two beans in EJBContainer and starts ListenerStartupServlet in Jetty, all before the
 * configuration named by the system property is loaded. Each test then works through that shared
 * GlicApplicationConfig: configuration lookup, expiry of user profiles, EJB calls, JMS request and
 * reply, and rulesets. Tests run in name order, so zzStoppedListenersLeaveRequestsUnanswered runs
 * last. It stops Jetty, and with it the listeners that every other messaging test needs.
 */
package com.welvalia.ea.framework.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.controller.WebTestServer;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.services.messaging.GlicMessage;
import com.welvalia.ea.framework.services.messaging.JMSService;
import com.welvalia.ea.framework.services.messaging.ListenerStartupServlet;
import com.welvalia.ea.framework.services.messaging.MessageSelector;
import com.welvalia.ea.framework.services.messaging.MessageStream;
import com.welvalia.ea.framework.services.messaging.SerializableMap;
import com.welvalia.ea.framework.services.rules.RuleServiceManager;
import com.welvalia.ea.framework.util.BlobObj;
import com.welvalia.ea.rules.exception.RulesetExecutionException;

import com.tivoli.mts.PDPrincipal;
import com.welvalia.ea.framework.user.UserProfile;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import javax.ejb.EJBContext;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.ejb.EJBContainer;

/**
 * The services of an application configured outside the web container,
 * with an embedded ActiveMQ broker, the listeners started by their servlet in Jetty, and beans
 * in the EJB container stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {

	/**
	 * Started in start and stopped last in stop, after Jetty.
	 */
	private static BrokerService broker;
	/**
	 * Stopped by the last test, which is why stop checks isStarted first.
	 */
	private static Server jetty;
	/**
	 * The configuration named by the system property, fetched once the listeners are running.
	 */
	private static GlicApplicationConfig appConfig;

	@BeforeClass
	public static void start() throws Exception {
		// ActiveMQ deserializes ObjectMessage bodies only from listed packages. This must be set
		// before the broker and the connection factory exist, so that lists, SerializableMap,
		// BlobObj and MessageStream bodies can be read.
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util,com.welvalia");
		broker = new BrokerService();
		broker.setBrokerName("services");
		// Nothing is written to disk and no JMX connector is opened, so each run starts with empty
		// queues.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		// The vm transport connects in-process to the broker named "services"; create=false makes
		// it fail instead of starting a second broker, so broker.start() must come first.
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://services?create=false");
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		Context context = new InitialContext(environment);
		// rebind replaces any earlier binding under the same name, so binding again in the same
		// JVM does not fail.
		context.rebind("broker", factory);
		context.rebind("requestQueue", new ActiveMQQueue("requestQueue"));
		context.rebind("replyQueue", new ActiveMQQueue("replyQueue"));
		EJBContainer.deploy("ejb/Calculator", CalculatorHome.class, Calculator.class, CalculatorBean.class);
		EJBContainer.deploy("ejb/Processor", ProcessorHome.class, ProcessorRemote.class, ProcessorBean.class);

		// Set before Jetty starts, because the listener servlet is created at startup and the
		// first getAppConfig() loads the configuration this property names.
		System.setProperty("com.welvalia.ea.framework.appConfig", "services/servicesConfig.xml");
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder listeners = new ServletHolder("listeners", ListenerStartupServlet.class);
		// A non-negative init order makes Jetty create the servlet when the server starts, so the
		// listeners run without any request to /listeners.
		listeners.setInitOrder(1);
		handler.addServlet(listeners, "/listeners");
		jetty = WebTestServer.start(handler);
		appConfig = EAServicesFramework.getAppConfig();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The last test has already stopped Jetty, so stopping it again is skipped.
		if (jetty.isStarted()) {
			jetty.stop();
		}
		broker.stop();
	}

	/** The configuration named by the system property, and one found through eaframework.properties. */
	@Test
	public void configurationsAreFoundAndKept() throws Exception {
		assertEquals("SERVICES", appConfig.getApplicationID());
		// Calling again returns the same object, which shows that each configuration is loaded
		// once and then kept.
		assertSame(appConfig, EAServicesFramework.getAppConfig());
		GlicApplicationConfig other = EAServicesFramework.getAppConfig("OTHER");
		assertEquals("OTHER", other.getApplicationID());
		assertSame(other, EAServicesFramework.getAppConfig("OTHER"));
	}

	/** A profile per EJB caller, kept until it has gone unused for the configured time. */
	@Test
	public void userProfilesOfEjbCallersExpire() throws Exception {
		// This property stays set for the rest of the JVM.
		System.setProperty("com.welvalia.ea.framework.security", "local");
		// The proxy answers every EJBContext method with the principal "jdoe", so the caller
		// principal the framework reads is jdoe.
		EJBContext caller = (EJBContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { EJBContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return new PDPrincipal("jdoe");
					}
				});
		UserProfile profile = EAServicesFramework.getUserProfile("SERVICES", caller);
		assertEquals("jdoe", profile.getUserID());
		// A second lookup within the unused time returns the cached profile.
		assertSame(profile, EAServicesFramework.getUserProfile("SERVICES", caller));
		// With an unused time of 0 and a sweep every 20 ms, the next sweep drops the profile. The
		// loop polls every 20 ms and gives up after 10 s, so a slow timer fails the test only at
		// the deadline.
		EAServicesFramework.setUnusedTime(0);
		EAServicesFramework.setTimerSchedulePeriod(20);
		UserProfile again = profile;
		for (long deadline = System.currentTimeMillis() + 10000; again == profile && System.currentTimeMillis() < deadline;) {
			Thread.sleep(20);
			again = EAServicesFramework.getUserProfile("SERVICES", caller);
		}
		assertNotSame(profile, again);
	}

	/** The bean's remote object, and the error for a JNDI name nothing is bound to. */
	@Test
	public void ejbCall() throws Exception {
		// The list holds the arguments for create, so the bean's base is 40 and add(2) returns 40
		// + 2 = 42.
		Calculator calculator = (Calculator) appConfig.findEJB("calculator", "create", Arrays.asList(new Object[] { Integer.valueOf(40) }));
		assertEquals(42, calculator.add(2));
		try {
			appConfig.findEJB("unbound", "create", Arrays.asList(new Object[] { Integer.valueOf(1) }));
			fail("an unbound EJB was found");
		} catch (GlicException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("The EJB home was not found in the naming service"));
		}
	}

	/**
	 * Sends the data with the given JMS message type and returns the reply that process waits for.
	 * The test expects a null messageType to be answered by EchoProcessor and "ejb" by
	 * ProcessorBean.
	 */
	private static GlicMessage request(Object data, int type, String messageType) throws Exception {
		GlicMessage message = new GlicMessage();
		message.setMessageData((java.io.Serializable) data);
		message.setJmsMessageType(type);
		message.setMessageType(messageType);
		return appConfig.findJMSService("requests").process(message);
	}

	/** Request and reply for each message type, answered by the LOCAL and the EJB processor. */
	@Test
	public void requestReplyByMessageType() throws Exception {
		assertEquals("HELLO", request("hello", 0, null).getMessageData());
		assertEquals("EJB:hello", request("hello", 0, "ejb").getMessageData());
		GlicMessage counted = new GlicMessage();
		counted.setMessageData("again");
		// A request that carries a deliveries header is still answered like any other request.
		counted.setAppHeaders(new HashMap(Collections.singletonMap("deliveries", Integer.valueOf(2))));
		assertEquals("AGAIN", appConfig.findJMSService("requests").process(counted).getMessageData());

		SerializableMap map = new SerializableMap();
		map.put("a", "1");
		// Each kind of data goes out with its own type number, and EchoProcessor copies that
		// number onto the reply.
		SerializableMap mapAnswer = (SerializableMap) request(map, 4, null).getMessageData();
		assertEquals(Integer.valueOf(1), mapAnswer.get("count"));
		assertEquals("1", mapAnswer.get("a"));

		ArrayList list = new ArrayList(Arrays.asList(new String[] { "x", "y" }));
		assertEquals(Arrays.asList(new String[] { "y", "x" }), request(list, 2, null).getMessageData());

		BlobObj bytes = (BlobObj) request(new BlobObj(new byte[] { 1, 2, 3 }), 3, null).getMessageData();
		assertArrayEquals(new byte[] { 3, 2, 1 }, bytes.getBytes());

		MessageStream stream = new MessageStream();
		stream.writeString("go");
		stream.writeInt(21);
		// The returned stream is read from its start, in the order EchoProcessor wrote it.
		MessageStream streamAnswer = (MessageStream) request(stream, 1, null).getMessageData();
		assertEquals("go!", streamAnswer.readString());
		assertEquals(42, streamAnswer.readInt());
	}

	/** A request and its reply through a service whose session is transacted. */
	@Test
	public void requestReplyInATransaction() throws Exception {
		GlicMessage message = new GlicMessage();
		message.setMessageData("hello");
		assertEquals("HELLO", appConfig.findJMSService("transactedRequests").process(message).getMessageData());
	}

	/** A reply received with a selector of two conditions. */
	@Test
	public void replySelectedByTwoConditions() throws Exception {
		JMSService service = appConfig.findJMSService("requests");
		GlicMessage message = new GlicMessage();
		message.setMessageData("both");
		MessageSelector selector = new MessageSelector();
		// send returns the correlation ID of the sent request, and the selector joins it with the
		// delivery mode, so receive takes only the reply to this request.
		selector.setSelector("JMSCorrelationID", (String) service.send(message));
		selector.setSelector("JMSDeliveryMode", "NON_PERSISTENT");
		assertEquals("BOTH", service.receive(selector).getMessageData());
	}

	/** Destroying the startup servlet stops the listeners, and a request then gets the timeout answer. */
	@Test
	public void zzStoppedListenersLeaveRequestsUnanswered() throws Exception {
		// Stopping Jetty destroys the startup servlet, so no listener takes the request.
		jetty.stop();
		GlicMessage answer = request("anyone?", 0, null);
		assertNotNull(answer.getMessageData());
		// With no processor running, the test expects the answer's data to start with "ID:"
		// instead of an upper-cased echo.
		assertTrue(((String) answer.getMessageData()).startsWith("ID:"));
	}

	/** A ruleset of the rules file, and the error for an unknown one. */
	@Test
	public void rulesets() throws Exception {
		// Rulesets are looked up by application ID and then by name.
		assertEquals("discounts", RuleServiceManager.getRuleset("SERVICES", "discounts").getName());
		try {
			RuleServiceManager.getRuleset("SERVICES", "unknown");
			fail("an unknown ruleset was found");
		} catch (RulesetExecutionException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Unable to load the ruleset"));
		}
	}
}
