package com.utils.network;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) on Base64 text, URL coding and md5. The default key for decryption is
 * the engine's NetTools.tempKey().
 */
public class SecurityTools {

	/** Decrypts Base64 text with the default key; "" when it cannot be decrypted. */
	public static String aesDecrypt(byte[] encrypted) {
		// A decryption failure of any kind ends as "".
		byte[] plain = aesDecryptBytes(encrypted);
		if (plain == null) {
			return "";
		}
		try {
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Decrypts Base64 text with the default key; null when it cannot be decrypted. */
	public static byte[] aesDecryptBytes(byte[] encrypted) {
		try {
			// The input is Base64 text. The key string's UTF-8 bytes are the AES key, so it must
			// be 16, 24 or 32 bytes, or init throws and null comes back.
			return cipher(Cipher.DECRYPT_MODE, NetTools.tempKey()).doFinal(Base64.decode(encrypted, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Encrypts to URL-encoded Base64 text; "" on failure. */
	public static String aesEncrypt(String json, String key) {
		// A failed encryption gives "", which encodes to "".
		return urlEncode(aesEncryptNoUrl(json, key));
	}

	/** Encrypts to Base64 text; "" on failure. */
	public static String aesEncryptNoUrl(String json, String key) {
		try {
			// NO_WRAP keeps the output on one line. A null json also ends in "".
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}

	public static String urlEncode(String url) {
		try {
			// Form encoding: a space becomes "+", and Base64's "+", "/" and "=" become %2B, %2F
			// and %3D.
			return URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}

	public static String urlDecode(String url) {
		try {
			// Also turns "+" into a space, undoing urlEncode. A malformed % sequence throws and
			// the input comes back unchanged.
			return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}

	/** Lower-case hex md5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			// Null text throws inside and gives "", while StringUtils.md5 hashes null as "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
