/*
 * Encrypts and decrypts byte arrays with an AES cipher whose key is the raw bytes of a caller's
 * string. encryptData streams the input through a CipherOutputStream, and decryptData reverses it
 * through a CipherInputStream. Both build their key with generateKey, so data decrypts only with
 * the same string that encrypted it.
 */
package com.pelterel.aon.logic.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AppEncryptionUtil {
	
	/**
	 * Any checked failure, such as a key of invalid length, comes out as a RuntimeException
	 * instead of a result.
	 */
	public static byte[] getFileDataFromImageByteWithAes256(byte[] fileData, String keyString) {
		byte[] outputBytes=null;
	    try {
			outputBytes = encryptData(fileData, keyString);
		}
		catch (Exception e) {
			e.printStackTrace();
			// never hand back the unencrypted data
			throw new RuntimeException("Encryption failed", e);
		}
	    
	    return outputBytes;
	}
	private static byte[] encrypt(byte[] fileData, String keyString) throws Exception {
		byte[] encodedBytes = null;
		SecretKey key = generateKey(keyString);
		String base64 = Base64.encodeToString(fileData, Base64.DEFAULT);
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] encVal = c.doFinal(base64.getBytes());
		encodedBytes = encVal;

		return encodedBytes;
	}
	/**
	 * Writes one byte at a time, flushing after index 0, 512, 1024 and so on; close() emits the
	 * final padded block, so the buffer is read only after it.
	 */
	public static byte[] encryptData(byte[] image, String keyString) throws Exception {
		SecretKey key = generateKey(keyString);
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.ENCRYPT_MODE, key);
		
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		CipherOutputStream os = new CipherOutputStream(encrypted, c);
		for (int i = 0; i < image.length; i++) {
		    os.write(image[i]);
		    if((i%512)==0){
		    	os.flush();
		    }
		}
		os.flush();
		os.close();
		encrypted.close();
		return encrypted.toByteArray();
	}
	/**
	 * getBytes uses the platform default charset, and Cipher.init rejects the key unless that
	 * gives 16, 24 or 32 bytes.
	 */
	private static SecretKey generateKey(String keyString) throws Exception {
		
		return new SecretKeySpec(keyString.getBytes(), "AES");
	}
	 public static byte[] decryptData(byte[] encryptedData, String passcode)
	            throws Exception
	    {
	        SecretKey secretKey = generateKey(passcode);
	        Cipher cipher = Cipher.getInstance("AES");
	        ByteArrayInputStream byteIn =new ByteArrayInputStream(encryptedData);
	        cipher.init(Cipher.DECRYPT_MODE, secretKey);
	        ByteArrayOutputStream byteOut =new ByteArrayOutputStream();
	        CipherInputStream cipherIn = new CipherInputStream(byteIn, cipher);
	        byte[] buf = new byte[1024];
	        int nread;
	        while ((nread = cipherIn.read(buf)) > 0) {
	            byteOut.write(buf, 0, nread);
	        }
	        byteOut.flush();
	        byteOut.close();
	        cipherIn.close();
	        byteIn.close();
	        return byteOut.toByteArray();
	    }
}
