/*
 * Expands gzip-compressed bytes held in memory.
 */
package com.utils.tools;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
	//gzip解压
	private static SQLiteDatabase database ;
    public static byte[] decompress(byte[] data) {
        
		// Stays null unless the whole stream is read, so a truncated, non-gzip or null input makes
		// the method print the exception and return null; callers must check for it.
		byte[] output = null;
		try {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gunzip = new GZIPInputStream(in);
        // Reads in 1024-byte chunks, writing only the count actually read each time, into a buffer
        // that grows to the full output size.
        byte[] buffer = new byte[1024];
        int count = -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((count = gunzip.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, count);
        }
        output = out.toByteArray();
        out.flush();
        out.close();
        gunzip.close();
        in.close();
        
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
        return output;
    } 
}
