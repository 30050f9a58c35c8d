/*
 * Static front for the native layer and for SecurityTools and GzipUtils: AES decryption and
 * encryption, URL encoding, MD5, and gzip inflation of byte strings. CustomHttpConnection decrypts
 * JSON bodies through aesDefaultDecrypt. initNative sets up the native side, and releaseAsync
 * queues its release onto the GL thread.
 */
package com.utils.network;

import java.io.UnsupportedEncodingException;

import com.utils.tools.GzipUtils;

import kr.co.obmevio.how.and.AppActivity;

public class NetTools {
	
	static void releaseNative(){
		releaseJNI();
	}
	
	public static void initNative(){
		initJNI();
	}
	
	public static String aesDefaultDecrypt(byte[] encrytedBytes) {
		return SecurityTools.aesDecrypt(encrytedBytes);
	}
	
	public static byte[] aesDefaultDecryptC(String jsonToDecrypt) {
		byte[] jsonBytes = null;
		try {
			// If UTF-8 were unavailable, jsonBytes would stay null and be passed on as null.
			jsonBytes = jsonToDecrypt.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SecurityTools.aesDecryptBytes(jsonBytes);
	}
	
	public static final String UnGZIP(String compressed, int size)
	{
		try {
			// The gzip bytes come one char per byte; size is not used. Data that is not gzip gives null.
			byte[] data = GzipUtils.decompress(compressed.getBytes("ISO-8859-1"));
			return data == null ? null : new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
	}
	
	public static String aesDefaultEncrypt(String json, String key) {
		return SecurityTools.aesEncrypt(json, key);
	}
	
	public static String aesDefaultEncryptNoURL(String json, String key) {
		return SecurityTools.aesEncryptNoUrl(json, key);
	}
	
	public static String urlEncode(String url) {
		return SecurityTools.urlEncode(url);
	}
	
	public static String urlDecode(String url) {
		return SecurityTools.urlDecode(url);
	}
	
	public static String md5Encode(String text) {
		return SecurityTools.md5(text);
	}
	
	public static void releaseAsync(){
		// Queued so the native release runs on the GL thread, after any events already queued
		// there.
		AppActivity.instance.glView.queueEvent(new Runnable(){

			@Override
			public void run() {
				NetTools.releaseNative();
			}});
	}
	
	public static native String tempKey();
	private static native void	initJNI();
	private static native void	releaseJNI();
	
}
