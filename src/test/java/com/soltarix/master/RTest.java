/*
 * Both R files are scanned with one regex. Each class header found sets the current kind, and each
 * int constant after it is stored under kind.name with its hex value lower-cased. Every id from
 * the aapt file must then equal the hand-written one; entries found only in the hand-written file
 * go unchecked.
 */
package com.soltarix.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt's R (target/aapt-gen) must give every resource the id that the hand-written R.java gives it. */
public class RTest {

    /**
     * Group 1 matches a class header, and groups 2 and 3 match a constant's name and hex value;
     * int[] constants do not match, because a space must follow "int".
     */
    private static final Pattern ENTRY = Pattern.compile(
            "class (\\w+) \\{|public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");

    private static Map<String, String> read(String path) throws Exception {
        Map<String, String> ids = new HashMap<>();
        Matcher m = ENTRY.matcher(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        String kind = null;
        while (m.find()) {
            if (m.group(1) != null) {
                kind = m.group(1);
            } else {
                // Lower-casing makes 0x7F020001 and 0x7f020001 compare equal.
                ids.put(kind + "." + m.group(2), m.group(3).toLowerCase());
            }
        }
        return ids;
    }

    @Test
    public void aaptIdsMatchRJava() throws Exception {
        Map<String, String> given = read("src/main/java/com/soltarix/master/R.java");
        Map<String, String> built = read("target/aapt-gen/com/soltarix/master/R.java");
        // Guards against an empty or misparsed generated file, which would let the loop below pass
        // without checking anything.
        assertTrue(built.size() > 100);
        for (Map.Entry<String, String> e : built.entrySet()) {
            // The key is the failure message, so a mismatch names the resource.
            assertEquals(e.getKey(), given.get(e.getKey()), e.getValue());
        }
    }
}
