package cipher.platform;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import common.KeyCipher;

/**
 * The platform engine (PlatformCipher): a KeyCipher over the vendor's cipher service, with the
 * key management that only the platform has.
 */
public interface SecurityCipher extends KeyCipher {
    int getKeyVersionByte(int keyType);

    int getServerKeyVersionByte(int keyType);

    boolean isTeeSupported();

    /**
     * keyBase64 is the key as Base64 text. Service failures are declared as SecurityKeyException.
     */
    boolean storeKey(String keyBase64) throws SecurityKeyException;

    boolean updateKeyFromUrl(String url) throws SecurityKeyException;

    /**
     * The WithParams variants pass an extra options string with the data.
     */
    byte[] aesEncryptWithParams(byte[] data, String params) throws SecurityKeyException;

    byte[] rsaEncryptWithParams(byte[] data, String params) throws SecurityKeyException;

    byte[] signWithParams(byte[] data, String params) throws SecurityKeyException;
}
