/*
 * Request modes passed from native code as ints; fromValue maps every value other than 1 to
 * NORMAL.
 */
package com.utils.network;

public enum RequestMode {
	
	EXT_HTTP_MODE_NORMAL(0), EXT_HTTP_MODE_DOWNLOAD(1);
	
	private int value = 0;
	
	private RequestMode(int value){
		this.value = value;
	}
	
	public static RequestMode fromValue(int value){
		switch(value){
		case 0: 
			return EXT_HTTP_MODE_NORMAL;
		case 1:
			return EXT_HTTP_MODE_DOWNLOAD;
		default:
			return EXT_HTTP_MODE_NORMAL;
		}
	}
}
