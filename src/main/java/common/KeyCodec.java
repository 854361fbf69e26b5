package common;

import android.util.Base64;

/**
 * The SDK's own Base64 codec (vivoBase64Encode/Decode, server responses): URL-safe, without
 * padding or line breaks, as SecurityKeyCipher.BASE64_FLAG.
 */
public final class KeyCodec {
    /**
     * Decoding with the same flags accepts the unpadded text, with "-" and "_", that encode
     * produces.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private KeyCodec() {
    }

    public static String encode(byte[] data) {
        // Null in, null out.
        return data == null ? null : Base64.encodeToString(data, FLAGS);
    }

    // Null for text that is not of this Base64.
    public static byte[] decode(String text) {
        try {
            return text == null ? null : Base64.decode(text, FLAGS);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
