package cipher.platform;

import android.content.Context;

import security.key.CipherResult;

/**
 * The key operations of the vendor's cipher service, as PlatformCipher calls them (implemented by
 * security.key.SecurityKeyProxy). The int before the data is the cipher mode.
 */
public interface SecurityKeyOperations {
    /**
     * placeholder is the service's second init argument, passed through as given.
     */
    boolean init(Context context, String placeholder);

    String getKeystoreUniqueId();

    CipherResult requestUniqueId(int mode);

    CipherResult encryptAes(int mode, byte[] data);

    CipherResult encryptRsa(int mode, byte[] data);

    /**
     * Decrypt and verify name a keyVersion and encrypt and sign do not, since updateKey can
     * replace the current key.
     */
    CipherResult decryptAes(int mode, int keyVersion, byte[] data);

    CipherResult decryptRsa(int mode, int keyVersion, byte[] data);

    CipherResult sign(int mode, byte[] data);

    CipherResult verify(int mode, int keyVersion, byte[] data);

    CipherResult updateKey(int mode, int keyType, byte[] data);

    CipherResult exportKey(int mode, int keyType);
}
