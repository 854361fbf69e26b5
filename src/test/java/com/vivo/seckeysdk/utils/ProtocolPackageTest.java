/*
 * Builds a ProtocolPackage from a key name, key version, package type and cipher bytes, serializes
 * it and parses it back. It also checks that null, empty, arbitrary or truncated input is refused
 * with error code 184.
 */
package com.vivo.seckeysdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vivo.seckeysdk.SecurityKeyCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class ProtocolPackageTest {
    private static final byte[] CIPHER = {9, 8, 7, 6, 5};

    @Test
    public void builtPackageParsesBack() throws Exception {
        ProtocolPackage built = new ProtocolPackage("jnisgmain_v2@com.vivo.calculator", 2,
                SecurityKeyCipher.PKGTYPE_AES_ENCRYPT, CIPHER);
        byte[] bytes = built.getbytes();
        // The serialized package has to begin with exactly the header bytes, with the cipher data
        // after them.
        assertArrayEquals(built.getHeaderbytes(), Arrays.copyOf(bytes, built.getHeaderbytes().length));

        ProtocolPackage parsed = ProtocolPackage.buildProtocolPackage(bytes);
        assertEquals(2, parsed.getKeyVersion());
        assertEquals(SecurityKeyCipher.PKGTYPE_AES_ENCRYPT, parsed.getType());
        // The cipher mode is not given to the constructor, yet the parsed package reports
        // SK_MODE_SOFT.
        assertEquals(SecurityKeyCipher.SK_MODE_SOFT, parsed.getCipherMode());
        assertArrayEquals(CIPHER, parsed.getCipherData());
    }

    @Test
    public void garbageIsRefused() {
        // Only the header is needed here, so null cipher data is passed.
        byte[] header = new ProtocolPackage("com.vivo.calculator", 1, 9, null).getHeaderbytes();
        for (byte[] garbage : new byte[][] {null, {}, "garbage".getBytes(StandardCharsets.US_ASCII),
                Arrays.copyOf(header, header.length - 1)}) {
            SecurityKeyException e = assertThrows(SecurityKeyException.class,
                    () -> ProtocolPackage.buildProtocolPackage(garbage));
            assertEquals(184, e.getErrorCode());
        }
    }
}
