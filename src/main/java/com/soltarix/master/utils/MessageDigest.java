/*
 * Abstract base for byte-array hashes: subclasses implement reset, append and digest over a slice,
 * and the other overloads forward to those with offset 0.
 */
package com.soltarix.master.utils;

public abstract class MessageDigest {

    public MessageDigest() {
        // This runs the subclass's reset before that subclass's own field initializers.
        reset();
    }
    
    public abstract void reset();

    public abstract void append(byte data[], int offset, int length);

    public void append(byte data[]) {
        append(data, 0, data.length);
    }

    public void append(byte data[], int length) {
        append(data, 0, length);
    }

    public abstract byte[] digest(byte data[], int offset, int length);

    public byte[] digest(byte data[]) {
        return digest(data, 0, data.length);
    }

    public byte[] digest(byte data[], int length) {
        return digest(data, 0, length);
    }
}
