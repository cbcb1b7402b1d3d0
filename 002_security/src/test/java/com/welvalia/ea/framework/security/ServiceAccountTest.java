/*
 * Runs the full life of service accounts against Access Manager: create, read, modify, look up
 * through ServiceAccountService, list, and delete. It needs administrator rights, which
 * registerAdministrator sets up once before the test.
 */
package com.welvalia.ea.framework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tivoli.pd.jutil.PDContext;
import com.welvalia.ea.framework.security.service.account.ServiceAccountService;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;
import com.welvalia.ea.framework.security.util.CryptoUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/** Service account credentials kept in Access Manager. */
public class ServiceAccountTest {

	@BeforeClass
	public static void registerAdministrator() throws Exception {
		// CryptoUtils takes a file path, so the key on the classpath is first copied to a
		// temporary file.
		File keyFile = File.createTempFile("secframework", ".key");
		keyFile.deleteOnExit();
		Files.copy(SecurityConfig.class.getResourceAsStream("/secframework.key"), keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// SecurityConfig.getProperty checks system properties before its file, so later lookups of
		// this key get the temporary copy.
		System.setProperty("cryto-keypath", keyFile.getPath());
		CryptoUtils crypto = new CryptoUtils(keyFile.getPath());
		SecurityConfig config = SecurityConfig.getInstance();
		// The bind ID and password are stored encrypted in the settings, so they are decrypted
		// with the copied key before PDContext gets them.
		PDContext.addAdministrator(crypto.decrypt(config.getProperty("am-application-bind-id")),
				crypto.decrypt(config.getProperty("am-application-bind-password")));
	}

	@Test
	public void accountLifecycle() throws Exception {
		ServiceAccount admin = new ServiceAccount();
		// Expects no accounts at the start. An account left behind by an earlier run makes this
		// fail.
		assertNull(admin.listServiceAccounts());
		admin.createServiceAccount("CMS_OSR_ID", "cmsuser", "first");

		ServiceAccount account = new ServiceAccount("CMS_OSR_ID");
		assertEquals("cmsuser", account.getServiceUserID());
		assertEquals("first", account.getServicePassword());

		admin.modifyServiceAccount("CMS_OSR_ID", "cmsuser2", "second");
		// A new ServiceAccount re-reads the store, so this shows the change was kept and not just
		// held in memory.
		assertEquals("second", new ServiceAccount("CMS_OSR_ID").getServicePassword());

		// Runs after the modify, so the bean must show cmsuser2 and second. The test expects the
		// lookup for "OSR" and "CMS" to find the account stored as CMS_OSR_ID.
		ServiceAccountValueBean bean = ServiceAccountService.getAccount("OSR", "CMS");
		assertEquals("CMS_OSR_ID", bean.getTamKey());
		assertEquals("cmsuser2", bean.getUserID());
		assertEquals("second", bean.getPassword());

		admin.createServiceAccount("DB_OSR_ID", "dbuser", "third");
		ArrayList accounts = admin.listServiceAccounts();
		assertEquals(2, accounts.size());
		// Expects the later-created DB_OSR_ID at index 1.
		assertEquals("DB_OSR_ID", ((ServiceAccount) accounts.get(1)).getServiceName());

		admin.deleteServiceAccount("CMS_OSR_ID");
		admin.deleteServiceAccount("DB_OSR_ID");
		// Reading an account and deleting it both fail with SecurityException once it is gone.
		try {
			new ServiceAccount("CMS_OSR_ID");
			fail("a deleted account was read");
		} catch (SecurityException expected) {
		}
		try {
			admin.deleteServiceAccount("CMS_OSR_ID");
			fail("a deleted account was deleted again");
		} catch (SecurityException expected) {
		}
	}
}
