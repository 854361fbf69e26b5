package com.vivo.seckeysdk.utils;

/**
 * An error of the security-key SDK with its error code (for example 103 invalid input, 153 key
 * version not matched, 155 key update failed, 182 native library not loaded).
 */
public class SecurityKeyException extends Exception {
    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(int errorCode) {
        // The message is just the code, e.g. "error code 153".
        this("error code " + errorCode, errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    // The key must be updated (from the business server) before the call can succeed.
    public boolean needUpdateKey() {
        // True only for 153 and 155. Every other code, 184 included, asks for no key update.
        return keyVersionNotMatched(errorCode) || errorCode == 155;
    }

    public static boolean keyVersionNotMatched(int errorCode) {
        return errorCode == 153;
    }
}
