/*
 * Checks that SecurityKeyCipher's own Base64 helpers round-trip text and binary data and give null
 * for malformed input, and that getInstance refuses to make a cipher in a Robolectric JVM.
 */
package com.vivo.seckeysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityKeyCipherTest {
    @Test
    public void vivoBase64RoundTrip() throws Exception {
        SecurityKeyCipher cipher = new SecurityKeyCipher(RuntimeEnvironment.getApplication());
        byte[] text = "jvq_param=a b&c=\u00e9".getBytes(StandardCharsets.UTF_8);
        // 0xfb 0xff 0x00 splits into the 6-bit values 62, 63, 60 and 0, so both of the last two
        // Base64 alphabet letters appear in the encoded text.
        byte[] binary = {(byte) 0xfb, (byte) 0xff, 0, 62, 63, (byte) 0x80};
        assertArrayEquals(text, cipher.vivoBase64Decode(cipher.vivoBase64Encode(text)));
        assertArrayEquals(binary, cipher.vivoBase64Decode(cipher.vivoBase64Encode(binary)));
        // Input that is not valid Base64 gives null rather than an exception.
        assertNull(cipher.vivoBase64Decode("not base64!"));
    }

    @Test
    public void getInstanceRefusesWithoutTheNativeLibrary() {
        // SDKCipherNative rethrows the failed load of libvivoseckey.so (a second touch of the
        // class fails as NoClassDefFoundError), so no cipher is made.
        assertThrows(LinkageError.class,
                () -> SecurityKeyCipher.getInstance(RuntimeEnvironment.getApplication(), null));
    }
}
