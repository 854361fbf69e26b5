/*
 * Checks that SecurityKeyCipher.sha256 returns the lowercase hex SHA-256 digest, using the
 * standard "abc" test vector.
 */
package com.vivo.seckeysdk;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Sha256Test {
    @Test
    public void sha256OfKnownInput() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                SecurityKeyCipher.sha256("abc".getBytes(StandardCharsets.US_ASCII)));
    }
}
