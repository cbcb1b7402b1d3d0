package com.welvalia.ea.framework.services.domino;

import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.util.JNDIFactory;

import java.net.URL;
import java.util.HashMap;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DominoService extends ServiceConfig {

	/**
	 * Logger
	 */
	protected static transient Log log = LogFactory.getLog(DominoService.class.getName());

	/**
	 * The JNDI name under which the Domino server URL is bound
	 */
	private String jndiHostName;
	/**
	 * The name of this services
	 */
	private String name;
	/**
	 * The list of addressbooks
	 */
	private HashMap addressbooks = new HashMap();

	/**
	 * The list of emails
	 */
	private HashMap eMails = new HashMap();

	/**
	 * The list of phoneBooks
	 */
	private HashMap phoneBooks = new HashMap();
	/**
	 * The list of view emails
	 */
	private HashMap viewEMails = new HashMap();
	/**
	 * The list of calendars
	 */
	private HashMap calendars = new HashMap();
	/**
	 * The list of Contact Us-Internal
	 */
	private HashMap contactusinternals = new HashMap();
	/**
	 * The list of corporate caldendars
	 */
	private HashMap corpCalendars = new HashMap();

	/**
	 * The list of menus
	 */
	private HashMap menus = new HashMap();

	/**
	 * The list of Job postings
	 */
	private HashMap jobpostings = new HashMap();

	/**
	 * The list of Transit Check
	 */
	private HashMap transits = new HashMap();

	/**
	 * The list of Employee Handbooks
	 */
	private HashMap employeeHandbooks = new HashMap();

	/**
	 * Creates a service instance
	 */
	public DominoService() {
		super();
		setServiceType("DOMINO_SERVICE");
	}

	/**
	 * Sets the JNDI name under which the Domino server URL is bound
	 * 
	 * @param aJndiHostName
	 *            The JNDI name under which the Domino server URL is bound
	 * @throws Exception
	 *             when argument is either null, or blank.
	 */
	public void setJndiHostName(String aJndiHostName) throws Exception {
		DominoUtils.validateParameter(aJndiHostName);
		this.jndiHostName = aJndiHostName;
	}

	/**
	 * Looks up the Domino server URL in JNDI and returns it without its 7 character scheme prefix
	 * 
	 * @return The host name of the Domino server, or null if the lookup fails
	 */
	private String getJndiHostName() {
		String hostName = null;
		try {
			URL hostURL = (URL) JNDIFactory.lookup(jndiHostName);
			hostName = hostURL.toExternalForm().substring(7);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("JNDI host url exception");
			}
		}
		return hostName;

	}

	/**
	 * Returns a connection/session to the Domino server as identified by the configured JNDI host name
	 * 
	 * @param user
	 *            The user name
	 * @param password
	 *            The password
	 * @return The Domino session object
	 * @throws NotesException
	 *             when the session cannot be created
	 */
	public final Session getConnection(String user, String password) throws NotesException {
		return NotesFactory.createSession(getJndiHostName(), user, password);
	}

	/**
	 * Adds an instance of Addressbook to this service
	 * 
	 * @param addressbook
	 *            The address book instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addAddressBook(AddressBook addressbook) throws Exception {
		synchronized (addressbooks) {
			addressbooks.put(addressbook.getName(), addressbook);
			addressbook.setParent(this);
		}
	}

	/**
	 * Finds an instance of Addressbook that is attached to this service
	 * 
	 * @param aName
	 *            The name of the address book instance
	 * @return The Addressbook instance identified by the name
	 */
	public final AddressBook findAddressBook(String aName) throws Exception {
		return((AddressBook)addressbooks.get(aName));
	}

	/**
	 * Adds an instance of EMail to this service
	 * 
	 * @param eMail
	 *            The email instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addEMail(EMail eMail) throws Exception {
		synchronized (eMails) {
			eMails.put(eMail.getName(), eMail);
			eMail.setParent(this);
		}
	}

	/**
	 * Finds an instance of EMail that is attached to this service
	 * 
	 * @param aName
	 *            The name of the email instance
	 * @return The Email instance identified by the name
	 */
	public final EMail findEMail(String aName) throws Exception {
		return((EMail)eMails.get(aName));
	}

	/**
	 * Adds an instance of PhoneBook to this service
	 * 
	 * @param phoneBook
	 *            The phonebook instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addPhoneBook(PhoneBook phoneBook) throws Exception {
		synchronized (phoneBooks) {
			phoneBooks.put(phoneBook.getName(), phoneBook);
			phoneBook.setParent(this);
		}
	}

	/**
	 * Finds an instance of PhoneBook that is attached to this service
	 * 
	 * @param aName
	 *            The name of the phonebook instance
	 * @return The PhoneBook instance identified by the name
	 */
	public final PhoneBook findPhoneBook(String aName) throws Exception {
		return((PhoneBook)phoneBooks.get(aName));
	}

	/**
	 * Adds an instance of ViewEMail to this service
	 * 
	 * @param viewEMail
	 *            The viewEMail instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addViewEMail(ViewEMail viewEMail) throws Exception {
		synchronized (viewEMails) {
			viewEMails.put(viewEMail.getName(), viewEMail);
			viewEMail.setParent(this);
		}
	}

	/**
	 * Finds an instance of ViewEMail that is attached to this service
	 * 
	 * @param aName
	 *            The name of the viewEMail instance
	 * @return The ViewEMail instance identified by the name
	 */
	public final ViewEMail findViewEMail(String aName) throws Exception {
		return((ViewEMail)viewEMails.get(aName));
	}

	/**
	 * Adds an instance of Calendar to this service
	 * 
	 * @param calendar
	 *            The Calendar instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addCalendar(Calendar calendar) throws Exception {
		synchronized (calendars) {
			calendars.put(calendar.getName(), calendar);
			calendar.setParent(this);
		}
	}

	/**
	 * Finds an instance of Calendar that is attached to this service
	 * 
	 * @param aName
	 *            The name of the Calendar instance
	 * @return The Calendar instance identified by the name
	 */
	public final Calendar findCalendar(String aName) throws Exception {
		return((Calendar)calendars.get(aName));
	}

	/**
	 * Adds an instance of Contact Us-Internal to this service
	 * 
	 * @param contactusinternal
	 *            The Contact Us-Internal instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addContactUsInternal(ContactUsInternal contactusinternal) throws Exception {
		synchronized (contactusinternals) {
			contactusinternals.put(contactusinternal.getName(), contactusinternal);
			contactusinternal.setParent(this);
		}
	}

	/**
	 * Finds an instance of Contact Us-Internal that is attached to this service
	 * 
	 * @param aName
	 *            The name of the Contact Us-Internal instance
	 * @return The Contact Us-Internal instance identified by the name
	 */
	public final ContactUsInternal findContactusInternal(String aName) throws Exception {
		return((ContactUsInternal)contactusinternals.get(aName));
	}

	/**
	 * Adds an instance of Corporate Calendar to this service
	 * 
	 * @param corpCalendar
	 *            The CorpCalendar instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addCorpCalendar(CorpCalendar corpCalendar) throws Exception {
		synchronized (corpCalendars) {
			corpCalendars.put(corpCalendar.getName(), corpCalendar);
			corpCalendar.setParent(this);
		}
	}

	/**
	 * Finds an instance of Corporate Calendar that is attached to this service
	 * 
	 * @param aName
	 *            The name of the CorporateCalendar instance
	 * @return The Corporate Calendar instance identified by the name
	 */
	public final CorpCalendar findCorpCalendar(String aName) throws Exception {
		return((CorpCalendar)corpCalendars.get(aName));
	}

	/**
	 * Adds an instance of Menu to this service
	 * 
	 * @param menu
	 *            The Menu instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addMenu(Menu menu) throws Exception {
		synchronized (menus) {
			menus.put(menu.getName(), menu);
			menu.setParent(this);
		}
	}

	/**
	 * Finds an instance of Menu that is attached to this service
	 * 
	 * @param aName
	 *            The name of the Menu instance
	 * @return The Menu instance identified by the name
	 */
	public final Menu findMenu(String aName) throws Exception {
		return((Menu)menus.get(aName));
	}

	/**
	 * Adds an instance of JobPosting to this service
	 * 
	 * @param jobposting
	 *            The JobPosting instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addJobPosting(JobPosting jobposting) throws Exception {
		synchronized (jobpostings) {
			jobpostings.put(jobposting.getName(), jobposting);
			jobposting.setParent(this);
		}
	}

	/**
	 * Finds an instance of JobPosting that is attached to this service
	 * 
	 * @param aName
	 *            The name of the Job Posting instance
	 * @return The Job Posting instance identified by the name
	 */
	public final JobPosting findJobPosting(String aName) throws Exception {
		return((JobPosting)jobpostings.get(aName));
	}

	/**
	 * Adds an instance of TransitCheck to this service
	 * 
	 * @param transit
	 *            The TransitCheck instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addTransitCheck(TransitCheck transit) throws Exception {
		synchronized (transits) {
			transits.put(transit.getName(), transit);
			transit.setParent(this);
		}
	}
	/**
	 * Finds an instance of EmployeeHandbook that is attached to this service
	 * 
	 * @param aName
	 *            The name of the Employee Handbook instance
	 * @return The Employee Handbook instance identified by the name
	 */
	public final EmployeeHandbook findEmployeeHandbook(String aName) throws Exception {
		return (EmployeeHandbook) employeeHandbooks.get(aName);
	}

	/**
	 * Adds an instance of EmployeeHandbook to this service
	 * 
	 * @param employeeHandbook
	 *            The EmployeeHandbook instance
	 * @throws Exception
	 *             Addition failed due to a exception
	 */
	public final void addEmployeeHandbook(EmployeeHandbook employeeHandbook) throws Exception {
		synchronized (employeeHandbooks) {
			employeeHandbooks.put(employeeHandbook.getName(), employeeHandbook);
			employeeHandbook.setParent(this);
		}
	}
	/**
	 * Finds an instance of TransitCheck that is attached to this service
	 * 
	 * @param aName
	 *            The name of the Transit Check instance
	 * @return The Transit Check instance identified by the name
	 */
	public final TransitCheck findTransit(String aName) throws Exception {
		return((TransitCheck)transits.get(aName));
	}

	/**
	 * Get the name of this service
	 * 
	 * @return The name of this service
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name of this service
	 * 
	 * @param aName
	 *            The name of this service
	 */
	public final void setName(String aName) {
		this.name = aName;
	}
}
