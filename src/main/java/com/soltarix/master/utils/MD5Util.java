/*
 * Turns a string into an MD5 hex string in three ways: one through the MD5 class and two through
 * java.security.MessageDigest. Each hashes str.getBytes(), which uses the platform default
 * charset.
 */
package com.soltarix.master.utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String encode(String str){
        MD5 md5=new MD5();
        return md5.MD5Byte(str.getBytes());
    }
    
    
    public static String encoderByMd5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException{  
        java.security.MessageDigest md5=java.security.MessageDigest.getInstance("MD5"); 
        // The 1 makes BigInteger read the digest as positive, and %032x pads with leading zeros,
        // so a digest whose first byte is 0x0a still gives 32 digits beginning "0a".
        return String.format("%032x", new java.math.BigInteger(1, md5.digest(str.getBytes())));
       
    }
    
    public static void main(String[] args) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		System.out.println(encode("0123456789"));
		System.out.println(encode("0123456789"));
	}
    public static String compute(String str) {
            StringBuffer sb = new StringBuffer();
            try {
                    java.security.MessageDigest algorithm = java.security.MessageDigest.getInstance("MD5");
                    byte[] digest = algorithm.digest(str.getBytes());
                    for (byte b : digest) {
                            // The & 0xff stops negative bytes from sign-extending, so each byte
                            // gives exactly two digits; if MD5 is unavailable, the empty catch
                            // leaves the result empty.
                            sb.append(String.format("%02x", b & 0xff));
                    }
            } catch (Exception e) {
            }
            return sb.toString();
    }

}
