/*
 * Implements SecurityKeyOperations by forwarding requests through reflection to a vendor keystore
 * object, which is created in the constructor and called through an operate method that takes nine
 * positional arguments. Most operations gather the caller package and a Base64 copy of the app's
 * first signing public key, check any buffer, and then go through invokeOperate, whose raw reply
 * toKeyResult turns into a CipherResult. init must run first with a Context, because before it
 * both the caller package and the public key are null. Rejected input returns -201 without
 * reaching the service, and a reply of unknown type becomes -1000.
 */
package security.key;

import util.ReflectionUtil;
import util.SecurityLog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import cipher.platform.SecurityKeyOperations;

import java.security.PublicKey;

public final class SecurityKeyProxy implements SecurityKeyOperations {
    private Context context = null;
    private String callerPackage = null;
    private Object keystoreProxy = null;
    private String proxyClassName = "";
    private String placeholder = "";
    private Object fallbackHolder = null;

    /**
     * Only ordinals are sent (AES is 1, RSA is 2), so reordering the constants changes what the
     * service receives.
     */
    public enum Algorithm {
        NONE,
        AES,
        RSA,
        END
    }

    /**
     * Ordinals are the values sent, for example ENCRYPT 1, DECRYPT 2, SIGN 3 and EXPORT_KEY 10, so
     * inserting a constant shifts every later code.
     */
    public enum Operation {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        END
    }

    /**
     * getValue gives 1, 2 and 4 for EK, SK and VK, the same type numbers whose byte
     * CipherHandle.getKeyVersion picks. For VK and END, the ordinal differs from the value.
     */
    public static enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);

        private int value;

        KeyType(int v) {
            this.value = v;
        }

        final int getValue() {
            return this.value;
        }
    }

    public SecurityKeyProxy() {
        String className = "com.vivo.services.cipher.utils.SecurityKeyProxy";
        // Kept so that invokeOperate and getKeystoreUniqueId look methods up on the same class the
        // instance came from.
        this.proxyClassName = className;

        this.keystoreProxy = ReflectionUtil.createInstance(className);
    }

    private CipherResult invokeOperate(int category, int keyType, int dataType, int flags,
                                       String callerPackage, int extra1, String providerId, byte[] payload) {

        String className = this.proxyClassName;
        String methodName = "vivoSecurityKeyOperate";
        Object instance = this.keystoreProxy;
        // The nine types must match the target signature in order. Callers fill the slots with the
        // output id, Operation ordinal, algorithm ordinal, key type, caller package and mode, then
        // a null string, the provider key and the payload.
        Class<?>[] parameterTypes = new Class<?>[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class};
        Object[] args = new Object[]{category, keyType, dataType, flags, callerPackage, extra1, null, providerId, payload};
        Object result = ReflectionUtil.invokeByClassName(className, methodName, instance, parameterTypes, args);
        return toKeyResult(result);
    }

    private CipherResult decrypt(int outputId, int algoId, int keyId, int modeId, byte[] buffer) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Decrypt accepts AES input up to 204816 bytes and RSA input up to 256 bytes, both above
        // the encrypt limits, so a 250-byte RSA buffer passes here but not in encrypt. Null or
        // empty input fails with -201.
        boolean isInvalidInput = buffer == null || buffer.length == 0 ||
                (algoId == Algorithm.AES.ordinal() && buffer.length > 204816) ||
                (algoId == Algorithm.RSA.ordinal() && buffer.length > 256);
        if (isInvalidInput) {
            SecurityLog.log("SecurityKeyProxy", "input data error");
            return new CipherResult(-201);
        } else {
            return this.invokeOperate(outputId, Operation.DECRYPT.ordinal(), algoId, keyId, callerPackage, modeId, providerId, buffer);
        }
    }

    private CipherResult encrypt(int outputId, int algoId, int keyId, byte[] buffer) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Encrypt accepts AES input up to 204800 bytes and RSA input up to 245 bytes. Because &&
        // binds tighter than ||, each size test applies only to its own algorithm.
        if (buffer == null || buffer.length == 0 || algoId == Algorithm.AES.ordinal() && buffer.length > 204800 || algoId == Algorithm.RSA.ordinal() && buffer.length > 245) {
            SecurityLog.log("SecurityKeyProxy", "input data error");
            return new CipherResult(-201);
        } else {
            return this.invokeOperate(outputId, Operation.ENCRYPT.ordinal(), algoId, keyId, callerPackage, 0, providerId, buffer);
        }
    }

    // Accepts the result type of either the vendor service or the keymaster framework
    private static CipherResult toKeyResult(Object raw) {
        Object keyResult = null;
        if (raw instanceof com.vivo.services.cipher.utils.VivoSecurityKeyResult) {
            com.vivo.services.cipher.utils.VivoSecurityKeyResult serviceResult = (com.vivo.services.cipher.utils.VivoSecurityKeyResult)raw;
            keyResult = new CipherResult(serviceResult.resultCode, serviceResult.operateData, serviceResult.keyVersion, serviceResult.uniqueId, serviceResult.publicKeyHash, serviceResult.needUpdateKey);
        } else if (raw instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult keymasterResult = (android.security.keymaster.VivoSecurityKeyResult)raw;
            keyResult = new CipherResult(keymasterResult.resultCode, keymasterResult.operateData, keymasterResult.keyVersion, keymasterResult.uniqueId, keymasterResult.publicKeyHash, keymasterResult.needUpdateKey);
        }

        // Any other reply, including null, becomes -1000, so callers never receive null.
        if (keyResult == null) {
            keyResult = new CipherResult(-1000);
        }

        return (CipherResult)keyResult;
    }

    private String getCallerPackage() {
        String packageName;
        // init sets this field, including the suffix for the system process. Before init both
        // fields are null, so the method returns null.
        if ((packageName = this.callerPackage) != null) {
            return packageName;
        } else {
            return this.context != null ? this.context.getPackageName() : null;
        }
    }

    private String getPublicKeyBase64() {
        if (this.context == null) {
            SecurityLog.log("SecurityKeyProxy", "SecurityKeyContext is null");
            return null;
        } else {
            String packageName = this.context.getPackageName();
            PackageManager packageManager = this.context.getPackageManager();
            if (packageName != null && packageManager != null) {
                try {
                    // 64 is PackageManager.GET_SIGNATURES, and only the first signer's key is
                    // used.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
                    Signature[] signatures = packageInfo != null ? packageInfo.signatures : null;
                    if (packageInfo != null && signatures.length > 0) {
                        Class<?> cls = Signature.class;
                        String methodName = "getPublicKey";
                        Class<?>[] parameterTypes = new Class<?>[0];
                        Object[] args = new Object[0];
                        // getPublicKey is reached by reflection. A null key yields null, and
                        // otherwise the encoded key bytes are Base64-encoded with DEFAULT flags.
                        PublicKey publicKey = (PublicKey)ReflectionUtil.invokeMethod(cls, methodName, signatures[0], parameterTypes, args);
                        if (publicKey == null) {
                            return null;
                        } else {
                            return new String(Base64.encode(publicKey.getEncoded(), 0));
                        }
                    } else {
                        return null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    SecurityLog.logError("SecurityKeyProxy", "NameNotFoundException", e);
                } catch (Exception e) {
                    SecurityLog.logError("SecurityKeyProxy", "Exception", e);
                }
            }

            return null;
        }
    }

    @Override
    public final CipherResult encryptRsa(int outputId, byte[] buffer) {
        return this.encrypt(outputId, Algorithm.RSA.ordinal(), KeyType.VK.getValue(), buffer);
    }

    @Override
    public final String getKeystoreUniqueId() {
        Object obj = ReflectionUtil.invokeByClassName(this.proxyClassName, "vivoKeystoreGetUniqueID", this.keystoreProxy, new Class[0], new Object[0]);
        // A null reply maps to an empty string.
        return obj == null ? "" : (String) obj;
    }

    @Override
    public final CipherResult sign(int outputId, byte[] buffer) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Uses the same upper bound as AES encryption, 204800 bytes, for any input, and null or
        // empty input fails with -201.
        if (buffer == null || buffer.length == 0 || buffer.length > 204800) {
            SecurityLog.log("SecurityKeyProxy", "input data error");
            return new CipherResult(-201);
        } else {
            return this.invokeOperate(outputId, Operation.SIGN.ordinal(), 0, KeyType.SK.ordinal(), callerPackage, 0, providerId, buffer);
        }
    }

    @Override
    public final CipherResult updateKey(int outputId, int mode, byte[] buffer) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Only null is rejected: an empty buffer is forwarded, and no size limit applies.
        if (buffer == null) {
            SecurityLog.log("SecurityKeyProxy", "input data error");
            return new CipherResult(-201);
        } else {
            return this.invokeOperate(outputId, Operation.UPDATE.ordinal(), 0, mode, callerPackage, 0, providerId, buffer);
        }
    }

    @Override
    public final CipherResult decryptRsa(int outputId, int modeId, byte[] buffer) {
        // RSA decryption uses key type SK (value 2), while encryptRsa uses VK (4) and both AES
        // methods use EK (1).
        return this.decrypt(outputId, Algorithm.RSA.ordinal(), KeyType.SK.getValue(), modeId, buffer);
    }

    @Override
    public final CipherResult encryptAes(int outputId, byte[] buffer) {
        return this.encrypt(outputId, Algorithm.AES.ordinal(), KeyType.EK.getValue(), buffer);
    }

    @Override
    public final CipherResult exportKey(int outputId, int mode) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Performs no input check and sends a null payload, so the request carries only ids, mode
        // and caller details.
        return this.invokeOperate(outputId, Operation.EXPORT_KEY.ordinal(), 0, mode, callerPackage, 0, providerId, null);
    }

    @Override
    public final CipherResult verify(int outputId, int modeId, byte[] buffer) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Accepts 1 to 205056 bytes, a higher bound than the 204800 used by sign.
        if (buffer != null && buffer.length != 0 && buffer.length <= 205056) {
            return this.invokeOperate(outputId, Operation.VERIFY.ordinal(), 0, KeyType.VK.ordinal(), callerPackage, modeId, providerId, buffer);
        } else {
            SecurityLog.log("SecurityKeyProxy", "input data error");
            return new CipherResult(-201);
        }
    }

    @Override
    public final boolean init(Context context, String placeholder) {
        if (context == null) {
            return false;
        } else {
            this.context = context;
            this.callerPackage = context.getPackageName();
            // The system process needs a suffix to tell its callers apart
            if (this.callerPackage.equals("android")) {
                // A failed init still leaves the context and the unsuffixed "android" name set.
                // For example, placeholder "wifi" gives the caller "android.wifi".
                if (placeholder == null) {
                    return false;
                }

                this.callerPackage += "." + placeholder;
            }

            return true;
        }
    }

    @Override
    public final CipherResult decryptAes(int outputId, int modeId, byte[] buffer) {
        return this.decrypt(outputId, Algorithm.AES.ordinal(), KeyType.EK.getValue(), modeId, buffer);
    }

    @Override
    public final CipherResult requestUniqueId(int outputId) {
        String providerId = this.getPublicKeyBase64();
        String callerPackage = this.getCallerPackage();
        // Passes 0 for both algorithm and key type, along with a null payload.
        return this.invokeOperate(outputId, Operation.GET_UNIQUE_ID.ordinal(), 0, 0, callerPackage, 0, providerId, null);
    }
}
