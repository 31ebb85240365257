/*
 * Static MD5 and hex helpers used by the /md5 hash and digest sub-commands. hash returns the
 * uppercase hex of an MD5 digest, hashB returns the raw 16 bytes, and toString gives lowercase hex
 * for digest bytes of any length. A missing MD5 algorithm is rethrown as an unchecked
 * RuntimeException.
 */
package me.evlato.md5utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Hashing {
    public static String hash(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // For byte -1, b & 0xFF is 255, and OR 0x100 gives 0x1ff, so substring(1) keeps "ff".
            // Byte 10 gives "10a", which becomes "0a".
            for (byte b : md.digest(data)) {
            	// two hex digits per byte, keeping the leading zero
            	sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            throw new RuntimeException("This JRE doesn't have the full SUN provider 4 sum reason m8", e);
        }
    }
    
    public static String hash(String data) {
        return hash(data.getBytes(StandardCharsets.UTF_8));
    }
    
    public static byte[] hashB(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(data);
        } catch (Exception e) {
            throw new RuntimeException("This JRE doesn't have the full SUN provider 4 sum reason m8", e);
        }
    }
    
    public static String toString(byte[] hash) {
    	StringBuilder sb = new StringBuilder();
    	for (byte b : hash) {
    		// two hex digits per byte, keeping the leading zero
    		sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
    	}
    	String result = sb.toString();
    	if (result.length() < 32) {
    		result = "0" + result;
    	}
    	return result;
    }
}
