package com.welvalia.ea.framework.user;

import com.tivoli.mts.PDPrincipal;
import com.tivoli.pd.jutil.PDContext;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GlicActionCollection;
import com.welvalia.ea.framework.security.GlicResourceCollection;
import com.welvalia.ea.framework.security.SecurityConfig;
import com.welvalia.ea.framework.security.ServiceAccount;
import com.welvalia.ea.framework.security.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * One in-memory LDAP directory on 127.0.0.1 for the whole test JVM, the TAM access control lists
 * and the LDAP service account, with the settings pointed at them.
 */
public class SecurityFixture {

	public static final String APP_ID = "EAApp";

	private static InMemoryDirectoryServer ldap;

	public static synchronized void start() throws Exception {
		if (ldap != null) {
			return;
		}
		File keyFile = File.createTempFile("secframework", ".key");
		keyFile.deleteOnExit();
		Files.copy(SecurityConfig.class.getResourceAsStream("/secframework.key"), keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String keyPath = keyFile.getPath();
		System.setProperty("cryto-keypath", keyPath);
		SecurityConfig config = SecurityConfig.getInstance();
		CryptoUtils crypto = new CryptoUtils(keyPath);
		String bindDN = crypto.decrypt(config.getProperty("ldap-application-bind-dn"));
		String bindPassword = crypto.decrypt(config.getProperty("ldap-application-bind-password"));

		InMemoryDirectoryServerConfig ldapConfig = new InMemoryDirectoryServerConfig("o=welvalia");
		ldapConfig.setSchema(null);
		ldapConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(ldapConfig);
		String ldif = "dn: o=welvalia\nobjectClass: organization\no: welvalia\n\n"
				+ "dn: ou=people,o=welvalia\nobjectClass: organizationalUnit\nou: people\n\n"
				+ "dn: ou=groups,o=welvalia\nobjectClass: organizationalUnit\nou: groups\n\n"
				+ "dn: ou=relations,o=welvalia\nobjectClass: organizationalUnit\nou: relations\n\n"
				+ "dn: ou=apps,o=welvalia\nobjectClass: organizationalUnit\nou: apps\n\n"
				+ "dn: " + bindDN + "\nobjectClass: inetOrgPerson\nuid: easervice\ncn: EA service\nsn: service\nuserPassword: " + bindPassword + "\n\n"
				+ person("jdoe", "John", "Doe", "P100") + person("asmith", "Anna", "Smith", "P200") + person("bnobody", "Bo", "Nobody", "P300")
				+ group("eaUsers", "Group", new String[] { "jdoe", "asmith", "bnobody" })
				+ group("eaAdmins", "Role", new String[] { "jdoe", "asmith" })
				+ group("eaAgents", "DataRule", new String[] { "asmith" })
				+ group("eaDesk", "Device", new String[] { "asmith" }).trim() + "\nuniqueMember: cn=Front Desk,ou=people,o=welvalia\n\n"
				+ "dn: cn=Front Desk,ou=people,o=welvalia\nobjectClass: device\ncn: Front Desk\n\n"
				+ "dn: cn=br1,ou=relations,o=welvalia\nobjectClass: businessRelation\ncn: br1\nassociationType: Agency\n"
				+ "associationSourceRole: Manager\nassociationTargetRole: Agent\nsourceUserDN: uid=jdoe,ou=people,o=welvalia\n"
				+ "targetUserDN: uid=asmith,ou=people,o=welvalia\ntargetGroupDN: cn=eaAgents,ou=groups,o=welvalia\n\n";
		LDIFReader reader = new LDIFReader(new ByteArrayInputStream(ldif.getBytes("UTF-8")));
		ldap.importFromLDIF(true, reader);
		ldap.startListening();

		int port = ldap.getListenPort();
		System.setProperty("ldap-host", "127.0.0.1");
		System.setProperty("ldap-port", String.valueOf(port));
		System.setProperty("com.welvalia.ea.framework.security.ldapURL", "ldap://127.0.0.1:" + port);
		System.setProperty("com.welvalia.ea.framework.security", "local");

		PDContext.addAdministrator(crypto.decrypt(config.getProperty("am-application-bind-id")),
				crypto.decrypt(config.getProperty("am-application-bind-password")));
		PDPrincipal.grant("jdoe", "/WebAppServer/deployedResources/Admin/EAApp", "[WebAppServer]i");
		PDPrincipal.grant("jdoe", "/EAPrivileges/reports", "x");
		PDPrincipal.grant("asmith", "/WebAppServer/deployedResources/Agent/EAApp", "[WebAppServer]i");
		PDPrincipal.addUser("bnobody");
		new ServiceAccount().createServiceAccount("LDAP_" + APP_ID + "_ID", bindDN, bindPassword);
	}

	/**
	 * The profile's entitlements for the action x on the resources below /EAPrivileges.
	 */
	public static Entitlement privilegeEntitlements(UserProfile profile) throws Exception {
		GlicResourceCollection resources = new GlicResourceCollection();
		resources.addResource("/EAPrivileges");
		GlicActionCollection actions = new GlicActionCollection();
		actions.addAction("x");
		return profile.getUserEntitlements(resources, actions);
	}

	private static String person(String uid, String givenName, String sn, String producerCode) {
		return "dn: uid=" + uid + ",ou=people,o=welvalia\nobjectClass: inetOrgPerson\nuid: " + uid + "\ncn: " + givenName + " " + sn
				+ "\ngivenName: " + givenName + "\nsn: " + sn + "\nmail: " + uid + "@welvalia.com\nagencyProducerCode: " + producerCode + "\n\n";
	}

	private static String group(String cn, String type, String[] members) {
		StringBuffer entry = new StringBuffer("dn: cn=" + cn + ",ou=groups,o=welvalia\nobjectClass: groupOfUniqueNames\ncn: " + cn
				+ "\ndescription: " + cn + " group\nbusinessCategory: " + type + "\n");
		for (int i = 0; i < members.length; i++) {
			entry.append("uniqueMember: uid=").append(members[i]).append(",ou=people,o=welvalia\n");
		}
		return entry.append("\n").toString();
	}
}
