package com.soltarix.master.utils;

import java.security.NoSuchAlgorithmException;

/**
 * MD5 behind the MessageDigest interface; the digest itself is the JDK's "MD5".
 */
public class MD5 extends MessageDigest {
    // No initialiser: MessageDigest's constructor calls reset(), which sets it.
    private java.security.MessageDigest md5;

    @Override
    public void reset() {
        try {
            md5 = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void append(byte data[], int offset, int length) {
        md5.update(data, offset, length);
    }

    /**
     * Appends the bytes, returns the digest of all appended so far and starts over.
     */
    @Override
    public byte[] digest(byte data[], int offset, int length) {
        append(data, offset, length);
        return md5.digest();
    }

    /**
     * The MD5 of data as 32 lower-case hex digits.
     */
    public String MD5Byte(byte data[]) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
