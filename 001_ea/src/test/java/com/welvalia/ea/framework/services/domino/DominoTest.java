package com.welvalia.ea.framework.services.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.services.EAServicesFramework;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queries, e-mail and the transit check through the Domino service of an application, on the
 * in-memory Domino stand-in filled here.
 */
public class DominoTest {

	private static final String HOST = "127.0.0.1";

	private static DominoService notes;

	private static Document adams;

	private static Document[] welcome = new Document[3];

	@BeforeClass
	public static void start() throws Exception {
		String[] users = { "ada", "bob", "carl" };
		for (int i = 0; i < users.length; i++) {
			Database mail = NotesFactory.addUser(HOST, users[i], users[i] + "-pw", "mail/" + users[i] + ".nsf");
			mail.addView("Inbox", "Memo", null).addColumn("Subject", false);
			welcome[i] = save(mail, new Object[] { "Form", "Memo", "Subject", "Welcome " + users[i] });
		}
		Database names = NotesFactory.createDatabase(HOST, "names.nsf");
		names.addView("People", "Person", "LastName");
		names.getView("People").addColumn("LastName", false);
		names.getView("People").addColumn("Department", false);
		names.getView("People").addColumn("Salary", true);
		adams = save(names, new Object[] { "Form", "Person", "LastName", "Adams", "Department", "Sales", "Salary", "90" });
		save(names, new Object[] { "Form", "Person", "LastName", "Cole", "Department", "Sales", "Salary", "80" });
		save(names, new Object[] { "Form", "Person", "LastName", "Baker", "Department", "Sales", "Salary", "70" });
		save(names, new Object[] { "Form", "Person", "LastName", "Dunn", "Department", "Finance", "Salary", "60" });
		Database handbook = NotesFactory.createDatabase(HOST, "handbook.nsf");
		save(handbook, new Object[] { "Form", "Chapter", "Title", "Leave", "Text", "Vacation days are earned monthly" });
		save(handbook, new Object[] { "Form", "Chapter", "Title", "Travel", "Text", "Book trips through the desk" });
		Database transit = NotesFactory.createDatabase(HOST, "transit.nsf");
		transit.addView("Prices", "Price", "Card");
		String[] cards = { "MetroCard1", "MetroCard2", "MetroCard3", "MetroCard4", "MetroCard5", "TransitChek1", "TransitChek2", "TransitChek3" };
		for (int i = 0; i < cards.length; i++) {
			save(transit, new Object[] { "Form", "Price", "Card", cards[i], "Denomination", Double.valueOf(10 * (i + 1)) });
		}

		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		new InitialContext(environment).rebind("dominoHost", new URL("http://" + HOST));
		notes = EAServicesFramework.createAppConfig("domino/dominoConfig.xml").findDominoService("notes");
	}

	private static Document save(Database db, Object[] items) throws NotesException {
		Document doc = db.createDocument();
		for (int i = 0; i < items.length; i += 2) {
			doc.appendItemValue((String) items[i], items[i + 1]);
		}
		doc.save();
		return doc;
	}

	private static HashMap values(String value) {
		HashMap values = new HashMap();
		values.put("value", value);
		return values;
	}

	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	/** A view query shows the visible columns of the first resultCount matches, with the total. */
	@Test
	public void phoneBookQuery() throws Exception {
		Session session = notes.getConnection("ada", "ada-pw");
		String xml = notes.findPhoneBook("directory").findQuery("byDepartment").execute(values("Sales"), session, null).getData();
		assertTrue(xml, xml.startsWith("<ROOTDOC><document>"));
		assertEquals(xml, 2, count(xml, "<document>"));
		assertTrue(xml, xml.contains("<item name='LastName'><text>Adams</text></item>"));
		assertTrue(xml, xml.contains("<item name='LastName'><text>Baker</text></item>"));
		assertFalse(xml, xml.contains("Cole") || xml.contains("Dunn") || xml.contains("Salary"));
		assertTrue(xml, xml.contains("<item name='Department'><text>Sales</text></item>"));
		assertTrue(xml, xml.endsWith("<PARAMETERS RECFROM='1'  RECTO='3'  TOTALCOUNT='3' /></ROOTDOC>"));

		DominoQuery query = notes.findPhoneBook("directory").findQuery("byDepartment");
		assertEquals("Adams", query.getDocumentById(adams.getUniversalID(), session, "LastName"));
		assertEquals("", query.getDocumentById("0000", session, "LastName"));
		String doc = query.getDocumentById(adams.getUniversalID(), session, new ArrayList(Arrays.asList(new String[] { "Department" })));
		assertEquals("<document><item name='Department'><text>Sales</text></item></document>", doc);
	}

	/** A full-text query on a whole database returns the asked fields of the matching documents. */
	@Test
	public void databaseQuery() throws Exception {
		Session session = notes.getConnection("ada", "ada-pw");
		List fields = new ArrayList(Arrays.asList(new String[] { "Title", "Author", "@getUniversalID" }));
		String xml = notes.findEmployeeHandbook("handbook").findQuery("search").execute(values("vacation"), session, fields).getData();
		assertEquals(xml, 1, count(xml, "<document>"));
		assertTrue(xml, xml.contains("<item name='Title'><text>Leave</text></item>"));
		assertTrue(xml, xml.contains("<item name='Author'><text></text></item>"));
		assertTrue(xml, xml.contains("<item name='getUniversalID'><text>"));
		assertFalse(xml, xml.contains("Travel"));
		assertTrue(xml, xml.endsWith("<PARAMETERS RECFROM='1'  RECTO='1'  TOTALCOUNT='1' /></ROOTDOC>"));
	}

	/** Without a configured database each user reads the inbox, and documents by id, of their own mail file. */
	@Test
	public void inboxOfEachUser() throws Exception {
		ViewEMail inbox = notes.findViewEMail("inbox");
		Session adaSession = notes.getConnection("ada", "ada-pw");
		Session bobSession = notes.getConnection("bob", "bob-pw");
		String ada = inbox.findQuery("all").execute(new HashMap(), adaSession, null).getData();
		String bob = inbox.findQuery("all").execute(new HashMap(), bobSession, null).getData();
		assertTrue(ada, ada.contains("Welcome ada") && !ada.contains("Welcome bob"));
		assertTrue(bob, bob.contains("Welcome bob") && !bob.contains("Welcome ada"));
		assertNull(inbox.getDatabaseType());

		DominoQuery all = inbox.findQuery("all");
		assertEquals("Welcome ada", all.getDocumentById(welcome[0].getUniversalID(), adaSession, "Subject"));
		assertEquals("", all.getDocumentById(welcome[1].getUniversalID(), adaSession, "Subject"));
		String memo = all.getDocumentById(welcome[1].getUniversalID(), bobSession, new ArrayList(Arrays.asList(new String[] { "Subject" })));
		assertEquals("<document><item name='Subject'><text>Welcome bob</text></item></document>", memo);
	}

	/** The memo reaches the recipient's mail database with its subject and body. */
	@Test
	public void sendMail() throws Exception {
		EMail memo = notes.findEMail("memo");
		memo.setSendTO("carl@example.com");
		memo.setSubject("Lunch");
		memo.setBody("Noon today\r\nin the canteen");
		memo.sendMail(notes.getConnection("ada", "ada-pw"));
		String inbox = notes.findViewEMail("inbox").findQuery("all").execute(new HashMap(), notes.getConnection("carl", "carl-pw"), null).getData();
		assertTrue(inbox, inbox.contains("<text>Lunch</text>"));
		Document delivered = find(NotesFactory.createDatabase(HOST, "mail/carl.nsf"), "Subject", "Lunch");
		assertEquals("Noon today\nin the canteen", delivered.getItemValueString("Body"));
		String xml = delivered.generateXML();
		assertEquals(xml, xml.indexOf("name='Body'"), xml.lastIndexOf("name='Body'"));
		assertEquals("carl@example.com", delivered.getItemValueString("SendTo"));

		memo.setSendCC("bob@example.com");
		memo.setSendBCC("ada@example.com");
		memo.setSubject("Copies");
		memo.sendMail(notes.getConnection("carl", "carl-pw"));
		assertNotNull(find(NotesFactory.createDatabase(HOST, "mail/bob.nsf"), "Subject", "Copies"));
		assertNotNull(find(NotesFactory.createDatabase(HOST, "mail/ada.nsf"), "Subject", "Copies"));

		memo.setSendTO("carl");
		try {
			memo.sendMail(notes.getConnection("ada", "ada-pw"));
			fail("an address without domain was sent to");
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Invalid Mail Address"));
		}
	}

	private static Document find(Database db, String item, String value) throws NotesException {
		DocumentCollection all = db.getAllDocuments();
		for (Document doc = all.getFirstDocument(); doc != null; doc = all.getNextDocument()) {
			if (value.equals(doc.getItemValueString(item))) {
				return doc;
			}
		}
		return null;
	}

	/** The order is saved with the listed prices and its totals; a total over 300 is refused. */
	@Test
	public void transitCheck() throws Exception {
		TransitCheck order = notes.findTransit("transit");
		order.setEmployeeName("Ada Lovelace");
		order.setSocialSecurity("123");
		order.setDepartment("Sales");
		order.setDepartmentNumber("12");
		order.setMailStation("M1");
		order.setLocation("NYC");
		Double none = Double.valueOf(0);
		order.setQuantity1(Double.valueOf(2));
		order.setQuantity2(Double.valueOf(1));
		order.setQuantity3(none);
		order.setQuantity4(none);
		order.setQuantity5(none);
		order.setQuantity6(Double.valueOf(3));
		order.setQuantity7(none);
		order.setQuantity8(none);
		assertTrue(order.docSave(notes.getConnection("ada", "ada-pw")));
		Document saved = find(NotesFactory.createDatabase(HOST, "transit.nsf"), "EmployeeName", "Ada Lovelace");
		assertEquals("Lovelace Ada", saved.getItemValueString("ViewLFName"));
		assertEquals(20.0, saved.getItemValueDouble("Cost2"), 0);
		assertEquals(20.0, saved.getItemValueDouble("Total1"), 0);
		assertEquals(40.0, saved.getItemValueDouble("TotalMetroCard"), 0);
		assertEquals(180.0, saved.getItemValueDouble("TotalTransitChek"), 0);
		assertEquals(220.0, saved.getItemValueDouble("TotalSum"), 0);

		order.setEmployeeName("Bob Big");
		order.setQuantity5(Double.valueOf(7));
		try {
			order.docSave(notes.getConnection("ada", "ada-pw"));
			fail("a MetroCard total of 390 was saved");
		} catch (Exception expected) {
			assertEquals("Metrocard total cannot exceed 300", expected.getMessage());
		}
		assertNull(find(NotesFactory.createDatabase(HOST, "transit.nsf"), "EmployeeName", "Bob Big"));
	}

	@Test
	public void errors() throws Exception {
		try {
			notes.getConnection("ada", "bob-pw");
			fail("a wrong password opened a session");
		} catch (NotesException expected) {
			assertTrue(expected.text, expected.text.startsWith("Wrong Password"));
		}
		Session session = notes.getConnection("ada", "ada-pw");
		try {
			notes.findPhoneBook("missingView").findQuery("all").execute(new HashMap(), session, null);
			fail("an unknown view was read");
		} catch (NotesException expected) {
			assertEquals(4005, expected.id);
		}
		try {
			notes.findJobPosting("missingDatabase").findQuery("all").execute(new HashMap(), session, null);
			fail("an unknown database was read");
		} catch (NotesException expected) {
			assertEquals(4063, expected.id);
		}
	}
}
