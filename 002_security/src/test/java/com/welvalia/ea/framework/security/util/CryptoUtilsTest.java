/*
 * Tests CryptoUtils through its command-line main, by feeding it typed answers and reading what it
 * prints, and also as a library. The test keeps the key path setting it changes so that other
 * tests are not affected.
 */
package com.welvalia.ea.framework.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The crypto tool, on the command line and as a library. */
public class CryptoUtilsTest {

	/**
	 * Swaps System.in and System.out for the run and restores them in finally, so a failing main
	 * still leaves the console as it was.
	 */
	private static String runMain(String input) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(printed));
			CryptoUtils.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void newKeyThenEncryptAndDecrypt() throws Exception {
		File keyFile = File.createTempFile("crypto", ".key");
		// Deletes the temporary file so that it does not exist when main runs. A nonexistent file
		// has length 0, so the check that follows proves main wrote the key.
		keyFile.delete();
		keyFile.deleteOnExit();
		String keyPath = System.getProperty("cryto-keypath");
		// Other tests, such as ServiceAccountTest, set this system property, so its old value is
		// kept here and put back in finally.
		System.setProperty("cryto-keypath", keyFile.getPath());
		try {
			// The answers are y, the key path, the text to encode, and an empty line.
			String printed = runMain("y\n" + keyFile.getPath() + "\nservice password\n\n");
			assertTrue(keyFile.length() > 0);
			// Captures the text after "encode : " up to the first whitespace. The check that
			// follows only proves the output differs from the plain text.
			Matcher encoded = Pattern.compile("encode : (\\S+)").matcher(printed);
			assertTrue(printed, encoded.find());
			assertNotEquals("service password", encoded.group(1));

			// The second run answers n, then a line that is not used, then the encoded text, which
			// must decode to the original.
			printed = runMain("n\nignored\n" + encoded.group(1) + "\n");
			assertTrue(printed, printed.contains("decode : service password"));

			CryptoUtils crypto = new CryptoUtils(keyFile.getPath());
			assertEquals("uid=x,o=y", crypto.decrypt(crypto.encrypt("uid=x,o=y")));
		} finally {
			if (keyPath == null) {
				System.clearProperty("cryto-keypath");
			} else {
				System.setProperty("cryto-keypath", keyPath);
			}
		}
	}
}
