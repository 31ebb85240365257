/*
 * Checks that hash gives the uppercase hex digest of "abc", while hashB gives the 16 raw digest
 * bytes and toString renders those bytes as lowercase hex.
 */
package me.evlato.md5utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HashingTest {
    @Test
    void hashIsUppercaseAndToStringLowercase() {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Hashing.hash("abc"));
        assertEquals(16, Hashing.hashB(abc).length);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hashing.toString(Hashing.hashB(abc)));
    }
}
