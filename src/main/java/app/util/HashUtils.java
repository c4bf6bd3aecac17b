/*
 * Static hashing helpers that compute a message digest and render bytes as lowercase hexadecimal,
 * two characters per byte.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or an empty string
	 * if MD5 or UTF-8 is unavailable.
	 */
	public static String md5(String string) {
	    byte[] hash;
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(string.getBytes("UTF-8"));
			hash = digest.digest();	
		} catch (NoSuchAlgorithmException e) {
			return "";	
		} catch (UnsupportedEncodingException e) {
			return "";	
		}   
        StringBuffer hex = new StringBuffer();
        for(int i= 0; i<hash.length; i++) {
            // Pads single-digit values, so byte 0x0A becomes "0a" rather than "a" and every byte
            // stays two characters.
            if(Integer.toHexString(0xFF & hash[i]).length()==1) hex.append("0");
            hex.append(Integer.toHexString(0xFF & hash[i]));
        }
        return hex.toString();
	}


	public static String toHexString(byte[] src) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<src.length; i++) {
			int v = src[i] & 0xFF;
			if(v<16)
				sb.append("0");
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
	
	public static byte[] digest(String buffer,String method) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance(method);
		// Uses the platform default charset, unlike md5, so non-ASCII input can hash differently
		// across devices.
		messageDigest.update(buffer.getBytes());
		return messageDigest.digest();
	}
	
}
