/*
 * The operations SecurityKeyCipher calls on whichever engine is active: AES and RSA encryption,
 * signing and verifying, key export, protocol headers, mode selection and key update. Failures are
 * reported as SecurityKeyException.
 */
package common;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * A cipher engine of SecurityKeyCipher: SecurityKeyImpl (the SDK's native engine) or the platform
 * engine (cipher.platform.SecurityCipher).
 */
public interface KeyCipher {
    int getCurrentMode();

    int getKeyVersion(int keyType);

    byte[] aesEncrypt(byte[] data) throws SecurityKeyException;

    byte[] aesDecrypt(byte[] data) throws SecurityKeyException;

    byte[] rsaEncrypt(byte[] data) throws SecurityKeyException;

    byte[] rsaDecrypt(byte[] data) throws SecurityKeyException;

    byte[] sign(byte[] data) throws SecurityKeyException;

    /**
     * The Fast variants are separate entry points from sign and signatureVerify; each engine
     * decides how they differ.
     */
    byte[] signFast(byte[] data) throws SecurityKeyException;

    boolean signatureVerify(byte[] data, byte[] signature) throws SecurityKeyException;

    boolean signatureVerifyFast(byte[] data, byte[] signature) throws SecurityKeyException;

    byte[] exportKey(int keyType) throws SecurityKeyException;

    byte[] getProtocolHeader(int type) throws SecurityKeyException;

    String getToken();

    String getUpdateKeyParams() throws SecurityKeyException;

    boolean setAutoUpdateKey(boolean autoUpdateKey);

    boolean isAutoUpdateKey();

    boolean updateKey() throws SecurityKeyException;

    boolean setCipherMode(int mode) throws SecurityKeyException;
}
