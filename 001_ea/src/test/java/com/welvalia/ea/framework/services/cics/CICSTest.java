/*
 * Registers a user and a program CUSTPGM with CICSRegion, binds a gateway URL and an
 * ECIConnectionFactory in JNDI, and loads cicsConfig.xml. The tests then call the program through
 * the gateway service and through the connector adapter of that configuration. The program reads a
 * 5-character id from the commarea and returns a fixed-width record of id, name and balance.
 * gatewayCall and connectorAdapter check the XML built from that record, and gatewayErrors checks
 * the messages for an undefined program and a wrong password.
 */
package com.welvalia.ea.framework.services.cics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.connector2.cics.ECIConnectionFactory;
import com.ibm.ctg.client.CICSRegion;
import com.welvalia.ea.framework.adapters.cics.CICSAccessBean;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.services.EAServicesFramework;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A customer program of the CICS region stand-in, called through the gateway
 * service and through the connector adapter.
 */
public class CICSTest {

	/**
	 * Loaded once in start and shared by every test.
	 */
	private static GlicApplicationConfig appConfig;

	@BeforeClass
	public static void start() throws Exception {
		CICSRegion.addUser("cicsuser", "secret");
		CICSRegion.registerProgram("CUSTPGM", new CICSRegion.Program() {
			public byte[] run(byte[] commarea) throws Exception {
				// The first 5 bytes are decoded as Cp037, NULs become spaces and the result is
				// trimmed, so "C1" followed by three NULs gives "C1".
				String id = new String(commarea, 0, 5, "Cp037").replace('\0', ' ').trim();
				String[] customer = id.equals("C1") ? new String[] { "Ada Lovelace", "100.50" }
						: id.equals("C2") ? new String[] { "Smith & <Sons>", "7" } : new String[] { "unknown", "0" };
				// The record is 5 + 20 + 8 = 33 characters, encoded back in Cp037; C1 gives "C1
				// ", "Ada Lovelace" plus 8 spaces, and "100.50  ".
				return (pad(id, 5) + pad(customer[0], 20) + pad(customer[1], 8)).getBytes("Cp037");
			}
		});
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		Context naming = new InitialContext(environment);
		naming.rebind("cicsGateway", new URL("http://127.0.0.1"));
		naming.rebind("cicsConnector", new ECIConnectionFactory());
		appConfig = EAServicesFramework.createAppConfig("cics/cicsConfig.xml");
	}

	/**
	 * Right-pads with spaces and never truncates, so pad("C1", 5) is "C1   " and a longer text
	 * comes back unchanged.
	 */
	private static String pad(String text, int length) {
		StringBuffer padded = new StringBuffer(text);
		while (padded.length() < length) {
			padded.append(' ');
		}
		return padded.toString();
	}

	/** The input field lands where the program reads it, and the output fields come back. */
	@Test
	public void gatewayCall() throws Exception {
		HashMap fields = new HashMap();
		fields.put("id", "C1");
		String xml = appConfig.findCICSService("customer").execute(fields, "cicsuser", "secret");
		assertTrue(xml, xml.contains("<id>C1</id>"));
		assertTrue(xml, xml.contains("<name>Ada Lovelace</name>"));
		assertTrue(xml, xml.contains("<balance>100.50</balance>"));
		fields.put("id", "C2");
		xml = appConfig.findCICSService("customer").execute(fields, "cicsuser", "secret");
		// The name's &, < and > arrive escaped in the XML.
		assertTrue(xml, xml.contains("<name>Smith &amp; &lt;Sons&gt;</name>"));
	}

	@Test
	public void gatewayErrors() throws Exception {
		HashMap fields = new HashMap();
		fields.put("id", "C1");
		try {
			appConfig.findCICSService("missing").execute(fields, "cicsuser", "secret");
			fail("an undefined program ran");
		} catch (Exception expected) {
			// The exact message for a service whose program is not registered.
			assertEquals("CICS exception: Return code number:-7 Return code String: ECI_ERR_TRANSACTION_ABEND", expected.getMessage());
		}
		try {
			appConfig.findCICSService("customer").execute(fields, "cicsuser", "wrong");
			fail("a wrong password was accepted");
		} catch (Exception expected) {
			// The same id with the wrong password fails on sign-on.
			assertEquals("Server is unable to validate UserId or password", expected.getMessage());
		}
	}

	/** The same program through the connector, with configured output fields and without. */
	@Test
	public void connectorAdapter() throws Exception {
		CICSAccessBean bean = appConfig.findCICSAdapter("customers").findCICSAccessBean("customerBean");
		String xml = bean.executeAsXML("lookup", Arrays.asList(new Object[] { "C1" }));
		// Unlike the gateway, the connector keeps the padding: 12 characters of name plus 8 spaces
		// fill the 20-character field.
		assertTrue(xml, xml.contains("<name>Ada Lovelace        </name>"));
		assertTrue(xml, xml.contains("<balance>100.50  </balance>"));
		xml = bean.executeAsXML("lookup", Arrays.asList(new Object[] { "C2" }));
		assertTrue(xml, xml.contains("<name>Smith &amp; &lt;Sons&gt;      </name>"));
		// Without configured output fields, the whole 33-character record comes back in one
		// cicsOutput element.
		assertEquals("<cicsOutput>" + pad("C1", 5) + pad("Ada Lovelace", 20) + pad("100.50", 8) + "</cicsOutput>",
				bean.executeAsXML("whole", Arrays.asList(new Object[] { "C1" })));
		try {
			appConfig.findCICSAdapter("customers").findCICSAccessBean("missingBean").executeAsXML("lookup", Arrays.asList(new Object[] { "C1" }));
			fail("an undefined program ran");
		} catch (GlicException expected) {
			// A bean whose program is not registered fails inside the connector, and only the
			// message prefix is checked.
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("The resource adapter failed"));
		}
	}
}
