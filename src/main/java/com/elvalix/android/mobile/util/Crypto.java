/*
 * Turns strings into Base64 Triple DES ciphertext (CBC mode, PKCS5 padding) and back. The
 * constructor derives the key and IV once from a passphrase and a hex string. Encrypt and decrypt
 * each create a new cipher from them. The static action methods build an instance from the class's
 * fixed key and IV on each call. On any exception the stack trace is printed and null comes back.
 */
package com.elvalix.android.mobile.util;

import android.util.Base64;

import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Crypto {

	private static final String actionKey = "ACTION_KEY_PLACEHOLDER";
	private static final String actionIv = "19A618D91A5E0CFC";
	private SecretKey key;
	private KeySpec keySpec;
	private IvParameterSpec iv;	
	
	public Crypto(String key, String iv) {			
			try {	
				// UTF-8 bytes are cut or zero-padded to 24, and bytes 16 to 23 are then
				// overwritten; a 10-byte key gives bytes 0-9, six zeros, then bytes 0-7.
				byte[] thekey = Arrays.copyOf(key.getBytes("utf-8"), 24);
				
				// 3DES key: third 8-byte block repeats the first
				for (int j = 0, k = 16; j < 8;) {
					thekey[k++] = thekey[j++];
					}
				
				keySpec = new DESedeKeySpec(thekey);

				SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede");
				this.key = kf.generateSecret(keySpec);
				// The cipher expects an 8-byte IV, so the hex string should hold 16 digits.
				this.iv = new IvParameterSpec(HexToBytes(iv));
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public String encrypt(String msg) {
		String ret = null;
		Cipher c;
		try {									
			c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
			
			// A null message skips encryption and returns null.
			if (msg != null) {
				byte[] thesecret = msg.getBytes("UTF8");
				ret = Base64.encodeToString(c.doFinal(thesecret), Base64.DEFAULT);
			}
			
		} catch (Exception e) {	
			e.printStackTrace();				
		}
		return ret;
	}	
	

	 public String decrypt(String msg) {
		 String ret = null;
		 Cipher c;
		 try {
			 c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			 c.init(Cipher.DECRYPT_MODE, this.key, this.iv);
			 
			 if (msg != null) {
				 // Input must be Base64 as produced by encrypt; a wrong key or corrupt data makes
				 // doFinal throw, so null is returned.
				 byte[] thesecret = Base64.decode(msg.getBytes(), Base64.DEFAULT);
				 byte[] inpbytes = c.doFinal(thesecret);
				 ret = new String(inpbytes, "UTF8");
			 }			 
				 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return ret;					
	}


	private static byte[] HexToBytes(String _input) {
		byte[] _bytes = new byte[_input.length() / 2];
			for (int i = 0; i < _input.length() / 2; i++) {
				// Each pair of hex digits becomes one byte; an odd trailing digit is dropped.
				_bytes[i] = (byte) Integer.parseInt(_input.substring(i * 2, i * 2 + 2), 16);
			}
		return _bytes;
	}

	private static String BytesToHex(byte[] _bytes) {
		StringBuilder _hexString = new StringBuilder();

		for (int i=0; i < _bytes.length; i++) {
			_hexString.append(String.format("%02x", _bytes[i] & 0xFF));
		}		
		return _hexString.toString();
	}
	
	/**
	 * A new instance is built per call, so calls share no state.
	 */
	public static String actionEncrypt(String msg) {
		Crypto crypt = new Crypto(actionKey, actionIv);
		return crypt.encrypt(msg);		
	}
	
	public static String actionDecrypt(String enc) {
		Crypto crypt = new Crypto(actionKey, actionIv);
		return crypt.decrypt(enc);		
	}
	
	

}
