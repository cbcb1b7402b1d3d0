/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using a serialized
 * SecretKey read from the file whose path is fixed at construction. Each call rereads the key
 * file, initialises the shared Cipher and keeps its output in a field, so calls on one instance
 * share that state. Encrypt returns MIME Base64 text and decrypt expects that form; main is a
 * console tool that can write a key file, then round-trips typed lines.
 */
package com.welvalia.ea.framework.security.util;

import com.welvalia.ea.framework.security.SecurityConfig;
import com.ibm.crypto.provider.IBMJCE;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CryptoUtils {
  protected Cipher m_cipher;
  protected byte[] m_enc_bytes;
  protected byte[] m_decrypt_bytes;
  protected String m_sKeyPath;

  /**
   * Registers the IBMJCE provider and obtains the cipher; no key is loaded, so a missing or
   * unreadable key file shows up only at the first encrypt or decrypt call.
   */
  public CryptoUtils(String sKeyPath) throws Exception {
    try {
      IBMJCE jce = new IBMJCE();
      //add security provider
      Security.addProvider(jce);
      //set up key generator
      KeyGenerator keygen = KeyGenerator.getInstance("DES");
      //generate a key (discarded; the working key is read from the key file)
      keygen.generateKey();
      //set up the cipher for DES
      m_cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      m_sKeyPath = sKeyPath;
    } catch (Exception e) {
      throw e;
    }
  }

  public String encrypt(String in) throws Exception {
    try {
      //read key from file
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(m_sKeyPath));
      SecretKey key_from_file;
      try {
        key_from_file = (SecretKey)ois.readObject();
      } finally {
        ois.close();
      }
      //initialize cipher with key
      m_cipher.init(Cipher.ENCRYPT_MODE, key_from_file);
      // getBytes uses the platform default charset, as does the String built in decrypt, so both
      // ends need the same default for non-ASCII text.
      byte[] raw_bytes = in.getBytes();
      m_enc_bytes = m_cipher.doFinal(raw_bytes);
    } catch (Exception e) {
      throw e;
    }
    // Ciphertext fills whole 8-byte blocks: a 10-byte input becomes 16 bytes, which encode to 24
    // Base64 characters; longer output gets MIME line breaks that the MIME decoder skips.
    return Base64.getMimeEncoder().encodeToString(m_enc_bytes);
  }

  public String decrypt(String text) throws Exception {
    try {
      // reading key from file
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(m_sKeyPath));
      SecretKey key_from_file;
      try {
        key_from_file = (SecretKey)ois.readObject();
      } finally {
        ois.close();
      }
      // initialize cipher for decryption.
      m_cipher.init(Cipher.DECRYPT_MODE, key_from_file);
      byte[] decoded_bytes = Base64.getMimeDecoder().decode(text);
      // Throws if the decoded length is not a multiple of 8 or the padding bytes are invalid.
      m_decrypt_bytes = m_cipher.doFinal(decoded_bytes);
    } catch (Exception e) {
      throw e;
    }
    return new String(m_decrypt_bytes);
  }



  public static void main(String[] options) {
    try {

      // get key config parameter
      SecurityConfig theSecurityConfig = SecurityConfig.getInstance();
      System.out.println("user.dir = " + System.getProperty("user.dir"));
      // The round trip below uses this configured path, not the file name typed in, so a newly
      // generated key is used only when both name the same file.
      String keyPath = theSecurityConfig.getProperty("cryto-keypath");
      System.out.println("Key path = " + keyPath);

      System.out.println("Do you want to generate new key? (y/n):");
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
      String answer = null;
      answer = reader.readLine();
      // readLine returns null at end of input, which throws here and lands in the catch below.
      if (answer.toUpperCase().equals("Y")) {
        // generate new key
        System.out.println("Enter the location of the key file:");
        answer = reader.readLine();

        //set up IBMJCE
        IBMJCE jce = new IBMJCE();
        //add security provider
        Security.addProvider(jce);
        //set up key generator
        KeyGenerator keygen = KeyGenerator.getInstance("DES");
        //generate the key
        SecretKey secretKey = keygen.generateKey();
        //set up the cipher for DES
        Cipher.getInstance("DES/ECB/PKCS5Padding");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(answer));
        out.writeObject(secretKey);
        out.close();
      }
      CryptoUtils crypt = new CryptoUtils(keyPath);

      System.out.println("Enter the text to encrypt:");
      String plainText = reader.readLine();
      //encrypt
      String encode = crypt.encrypt(plainText);
      System.out.println("encode : " + encode);

      System.out.println("Enter the text to decrypt:");
      String cipherText = reader.readLine();
      //decrypt
      String decode = crypt.decrypt(cipherText);
      System.out.println("decode : " + decode);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
