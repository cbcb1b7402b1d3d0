package com.welvalia.ea.framework.security;

import com.welvalia.ea.framework.security.util.CryptoUtils;
import com.tivoli.pd.jadmin.PDSSOCred;
import com.tivoli.pd.jadmin.PDSSOCred.CredInfo;
import com.tivoli.pd.jadmin.PDSSOResource;
import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDMessages;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Class ServiceAccount. Class to manage Service Accounts.
 * 
 */
public class ServiceAccount {

	/**
	 * service name attribute. 
	 */
	protected String serviceName = null;

	/**
	 * pdcontext attribute. 
	 */
	protected static PDContext pdContext = null;

	/**
	 * class instance of SecurityConfig. 
	 */
	protected static SecurityConfig config = SecurityConfig.getInstance();

	/**
	 * class instance CryptoUtils. 
	 */
	protected static CryptoUtils cryptoUtils = null;

	/**
	 * PDMessages class attribute. 
	 */
	protected static PDMessages messages = null;

	/**
	 * The PDSSOCRED object that is retrieved at instantiation. 
	 */
	protected PDSSOCred pdssocred = null;

	/**
	 * static block.  
	 */
	static {
		// Runs once at class load, and all instances share the resulting PDContext. An exception
		// here surfaces as ExceptionInInitializerError, and the class cannot be used afterwards.
		try {
			cryptoUtils = new CryptoUtils(config
					.getProperty("cryto-keypath"));
			// The bind id and password are stored encrypted in the configuration and decrypted
			// with the key at cryto-keypath.
			pdContext = new PDContext(cryptoUtils.decrypt(config
					.getProperty("am-application-bind-id")), cryptoUtils
					.decrypt(
							config
									.getProperty("am-application-bind-password"))
					.toCharArray(), new URL(config
					.getProperty("pd-config-url")));

			messages = new PDMessages();
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Instantiates a new service account.
	 */
	public ServiceAccount() throws SecurityException {

	}

	/**
	 * Instantiates a new service account.
	 * 
	 * @param serviceName
	 *            name of the service
	 * @throws SecurityException 
	 */
	public ServiceAccount(String serviceName) throws SecurityException {
		// Loads the existing credential of type "Web Resource" held under the am-service-acct-id
		// account; the call fails if none exists.
		try {
			this.serviceName = serviceName;
			pdssocred = new PDSSOCred(pdContext, serviceName,
					"Web Resource", config
							.getProperty("am-service-acct-id"),
					messages);
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Gets the service user id.
	 * 
	 * @return String service user id
	 * @throws SecurityException 
	 */
	public String getServiceUserID() throws SecurityException {
		try {
			// On an instance from the no-argument constructor, pdssocred is still null, so this
			// and getServicePassword end in a SecurityException.
			return pdssocred.getResourceUser();
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Gets the service password.
	 * 
	 * @return String password of the service
	 * @throws SecurityException 
	 */
	public String getServicePassword() throws SecurityException {
		try {
			return new String(pdssocred.getResourcePassword());
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Gets the service name.
	 * 
	 * @return String name of the service
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Sets the service name.
	 * 
	 * @param newServiceName
	 *            - new service name to set
	 */
	public void setServiceName(String newServiceName) {
		serviceName = newServiceName;
	}

	/**
	 * Creates the service account.
	 * 
	 * @param serviceName
	 *            name of the service
	 * @param userid
	 *            id of the service user
	 * @param password
	 *            password of the service user
	 * @throws SecurityException 
	 */
	public void createServiceAccount(String serviceName, String userid,
			String password) throws SecurityException {
		try {
			// delete existing resource and ssocred, ignoring failures
			try {
				// Deleting first lets the create calls succeed when leftovers exist. Failures are
				// ignored so a fresh name also works. The resource is removed before its
				// credential.
				PDSSOResource.deleteSSOResource(pdContext, serviceName,
						messages);
				PDSSOCred.deleteSSOCred(pdContext, serviceName,
						"Web Resource", config
								.getProperty("am-service-acct-id"),
						messages);

			} catch (Exception e) {
			}

			// recreate resource and assign ssocred
			PDSSOResource.createSSOResource(pdContext, serviceName,
					"Service Account", messages);

			// The credential can only be attached after its resource has been recreated.
			PDSSOCred.createSSOCred(pdContext, serviceName,
					"Web Resource", config
							.getProperty("am-service-acct-id"),
					userid, password.toCharArray(), messages);

			// get newly setup ssocred
			pdssocred = new PDSSOCred(pdContext, serviceName,
					"Web Resource", config
							.getProperty("am-service-acct-id"),
					messages);
			this.serviceName = serviceName;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Modify service account.
	 * 
	 * @param serviceName
	 *            name of the modified service
	 * @param userid
	 *            userid of the modified service
	 * @param password
	 *            password of the modified service
	 * @throws SecurityException Unable to instantiate PDSSOCred
	 */
	public void modifyServiceAccount(String serviceName, String userid,
			String password) throws SecurityException {
		try {

			// update the ssocred
			PDSSOCred.setSSOCred(pdContext, config
					.getProperty("am-service-acct-id"),
					serviceName, "Web Resource", userid,
					password.toCharArray(), messages);

			// get newly setup ssocred
			pdssocred = new PDSSOCred(pdContext, serviceName,
					"Web Resource", config
							.getProperty("am-service-acct-id"),
					messages);
			this.serviceName = serviceName;
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Delete service account.
	 * 
	 * @param serviceName
	 *            name of the service which needs to be deleted
	 * @throws SecurityException Unable to delete service resource
	 */
	public void deleteServiceAccount(String serviceName)
			throws SecurityException {
		try {
			// Unlike in createServiceAccount, failures propagate here; if the resource deletion
			// throws, the credential is left in place.
			PDSSOResource.deleteSSOResource(pdContext, serviceName, messages);
			PDSSOCred.deleteSSOCred(pdContext, serviceName,
					"Web Resource", config
							.getProperty("am-service-acct-id"),
					messages);
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * List service accounts.
	 * 
	 * @return list of service accounts
	 * @throws SecurityException - Unable to ListServiceAccounts
	 */
	public ArrayList listServiceAccounts() throws SecurityException {

		ArrayList ssocreds = null;
		ArrayList serviceAcctList = new ArrayList();
		try {
			// A null listing is returned as null, not as an empty list. Each entry reloads its own
			// credential, and one failure aborts the whole listing.
			ssocreds = PDSSOCred.listAndShowSSOCreds(pdContext, config
					.getProperty("am-service-acct-id"), messages);
			if (ssocreds != null) {
				CredInfo credinfo = null;
				ServiceAccount srvAcct = null;
				Iterator iterator = ssocreds.iterator();
				while (iterator.hasNext()) {
					credinfo = (CredInfo) iterator.next();
					srvAcct = new ServiceAccount(credinfo.getResourceName());
					serviceAcctList.add(srvAcct);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException(e.getMessage());
		}

		return serviceAcctList;
	}

	/**
	 * The static main method to run Service Account functions.
	 * 
	 * @param args
	 *            the arguments
	 * @throws Exception
	 *             the security exception
	 */
	public static void main(String[] args) throws Exception {
		try {
			// This exercise runs against the configured server and creates, changes and lists real
			// entries.
			ServiceAccount srvAcct = new ServiceAccount();
			// create new service account
			srvAcct.createServiceAccount("LDAP_OSR_ID",
					"uid=osr_service_id,ou=apps,o=example", "PASSWORD_PLACEHOLDER");

			srvAcct = new ServiceAccount("LDAP_OSR_ID");
			System.out.println("userid = " + srvAcct.getServiceUserID()
					+ " passwd=" + srvAcct.getServicePassword());

			// test modify
			srvAcct = new ServiceAccount();
			srvAcct.modifyServiceAccount("LDAP_OSR_ID",
					"uid=osr_service_id,ou=apps,o=example", "test");
			srvAcct = new ServiceAccount("LDAP_OSR_ID");
			System.out.println("userid = " + srvAcct.getServiceUserID()
					+ " passwd=" + srvAcct.getServicePassword());

			// test modify for right values
			srvAcct.modifyServiceAccount("LDAP_OSR_ID",
					"uid=osr_service_id,ou=apps,o=example", "PASSWORD_PLACEHOLDER");
			srvAcct = new ServiceAccount("LDAP_OSR_ID");
			System.out.println("userid = " + srvAcct.getServiceUserID()
					+ " passwd=" + srvAcct.getServicePassword());

			// test get service account
			ArrayList serviceAccounts = srvAcct.listServiceAccounts();
			ServiceAccount temp = (ServiceAccount) serviceAccounts.iterator()
					.next();
			System.out.println("userid = " + temp.getServiceUserID()
					+ " passwd=" + temp.getServicePassword());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
