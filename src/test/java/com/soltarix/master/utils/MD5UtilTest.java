/*
 * Checks MD5Util's encode and compute against known lowercase hex digests, and checks that main
 * prints only lines equal to one fixed digest.
 */
package com.soltarix.master.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MD5UtilTest {

    @Test
    public void encodeAndComputeGiveTheHexMd5() {
        assertEquals("9e107d9d372bb6826bd81d3542a419d6",
                MD5Util.encode("The quick brown fox jumps over the lazy dog"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.compute(""));
    }

    @Test
    public void mainPrintsTheMd5OfTheDigits() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 capture and restored in finally, so a throwing main
        // cannot leave output redirected for later tests.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            MD5Util.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Splitting on \R accepts any line ending, and trailing empty strings are dropped.
        for (String line : printed.toString("UTF-8").split("\\R")) {
            assertEquals("781e5e245d69b566979b86e28d23f2c7", line);
        }
    }
}
