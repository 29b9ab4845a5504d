package com.zentemex.acnmobile.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the sign-in value for the authentication service, which decrypts it with the same key.
 */
public class AesClass {

	// The 16-byte key agreed with the authentication service
	private static final String KEY = "YOUR_AES_KEY_16B";

	/** AES/ECB/PKCS5Padding of the UTF-8 text, as Base64 without line breaks. */
	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the AES key, so they must come to 16, 24 or 32 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		// NO_WRAP leaves out the line breaks Base64 adds every 76 characters by default.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
