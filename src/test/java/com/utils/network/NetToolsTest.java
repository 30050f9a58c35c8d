package com.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's crypto, coding and gzip helpers. */
@RunWith(RobolectricTestRunner.class)
public class NetToolsTest {
	/**
	 * The Hangul syllable and the & exercise UTF-8 and URL coding.
	 */
	private static final String TEXT = "{\"name\":\"\uD55C a&b\"}";

	@Test
	public void encryptedTextDecryptsWithTheEngineKeyAndCodingsRoundTrip() throws Exception {
		String key = "0123456789abcdef";
		System.setProperty("engine.tempKey", key);
		try {
			String sealed = NetTools.aesDefaultEncryptNoURL(TEXT, key);
			// The decrypt methods take no key; they read the engine.tempKey property.
			assertEquals(TEXT, NetTools.aesDefaultDecrypt(sealed.getBytes("UTF-8")));
			assertEquals(TEXT, new String(NetTools.aesDefaultDecryptC(sealed), "UTF-8"));
			// aesDefaultEncrypt is the NoURL result, URL-encoded.
			assertEquals(sealed, NetTools.urlDecode(NetTools.aesDefaultEncrypt(TEXT, key)));
			// Text that is not sealed gives "" rather than an exception.
			assertEquals("", NetTools.aesDefaultDecrypt("not sealed".getBytes("UTF-8")));
		} finally {
			System.clearProperty("engine.tempKey");
		}
		assertEquals("a+b%26c%3D%ED%95%9C", NetTools.urlEncode("a b&c=\uD55C"));
		assertEquals("a b&c=\uD55C", NetTools.urlDecode("a+b%26c%3D%ED%95%9C"));
		// The known MD5 of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NetTools.md5Encode("abc"));
	}

	@Test
	public void unGzipGivesTheTextOrNull() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(TEXT.getBytes("UTF-8"));
		}
		// as the engine hands them: one char per byte
		assertEquals(TEXT, NetTools.UnGZIP(new String(zipped.toByteArray(), "ISO-8859-1"), zipped.size()));
		// Input that is not gzip gives null.
		assertNull(NetTools.UnGZIP("not gzip", 8));
	}
}
