/*
 * Implements KeyCipher as a single shared object that passes each operation to
 * SDKCipherNative.execute in a NativeRequest and wraps results in ProtocolPackage or OverlayOwner
 * byte formats. getInstance must run first: it starts the native side, stores the packed key
 * version word and public key hash in a CipherConfig, then sets the package and library names.
 * Each operation checks that the native library loaded, builds a request, calls execute at most
 * twice under shouldRetry, and throws SecurityKeyException on a remaining error or a null output.
 * Decrypt and verify paths parse the incoming package and refuse key versions newer than the
 * matching byte held in the config.
 */
package com.vivo.seckeysdk.utils;

import common.ActionTypes;
import common.KeyCipher;
import common.KeyCodec;
import security.Base64Utils;
import support.OverlayOwner;
import util.SecurityLog;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Arrays;

public final class SecurityKeyImpl implements KeyCipher {
    /**
     * Created under getInstance's class lock and set back to null whenever native setup fails, so
     * the next getInstance call starts over.
     */
    private static volatile SecurityKeyImpl instance = null;
    /**
     * Built in getInstance; every operation reads its key version bytes and library or package
     * name from here.
     */
    private CipherConfig config = null;

    private SecurityKeyImpl() {
    }

    /**
     * Chooses the library name written into headers. For modes 4, 1 and 3, only an AES key byte of
     * exactly 1 gives "jnisgmain@" plus the package name; any other byte, including 0, gives the
     * "jnisgmain_v2@" form. Other modes use the bare package name.
     */
    private void initLibraryName() {
        if (this.config.getCipherMode() == 4 || this.config.getCipherMode() == 1 || this.config.getCipherMode() == 3) {
            if (getKeyVersion(1) == 1) {
                this.config.setLibraryName("jnisgmain@" + this.config.getPackageName());
            } else {
                this.config.setLibraryName("jnisgmain_v2@" + this.config.getPackageName());
            }
        } else {
            this.config.setLibraryName(this.config.getPackageName());
        }
    }

    // Returns null when native initialisation fails; the created instance is then discarded.
    public static synchronized SecurityKeyImpl getInstance(Context context) {
        // Later calls return the first instance and ignore the context they pass.
        if (instance != null) {
            return instance;
        }
        instance = new SecurityKeyImpl();
        instance.config = new CipherConfig();
        instance.config.setContext(context);
        SecurityKeyImpl securityKeyImpl = instance;
        CipherConfig cipherConfig = securityKeyImpl.config;
        if (cipherConfig != null && cipherConfig.getContext() != null) {
            SDKCipherNative.initClass = true;
            // If the native library did not load, the instance is still returned, but no key
            // version, package or library name is set and every native operation throws through
            // checkSoLoaded.
            if (SDKCipherNative.isLoadSoOK) {
                if (!SDKCipherNative.init(securityKeyImpl.config.getContext().getApplicationContext())) {
                    SecurityLog.log("SecurityKey", "SDKCipherNative init fail!");
                    instance = null;
                    return null;
                }
                NativeRequest request = new NativeRequest();
                request.setOperateType(SDKCipherNative.CipherOperation.GET_UNIQUE_ID.ordinal());
                request.setEncryptType(0);
                // This first native call supplies the packed key version word and the public key
                // hash that setup stores below.
                NativeResponse response = SDKCipherNative.execute(request);
                // A nonzero error here discards the instance, so the next call initialises
                // again.
                if (response.getErr() != 0) {
                    SecurityLog.log("SecurityKey", "SDKCipherNative get fail:" + response.getErr());
                    instance = null;
                    return null;
                }
                String uniqueId = "";
                if (TextUtils.isEmpty("")) {
                    uniqueId = "Unknown";
                }
                securityKeyImpl.config.setUniqueId(uniqueId);
                securityKeyImpl.config.setKeyVersion(response.getKeyVersion());
                securityKeyImpl.config.setPublicKeyHash(KeyCodec.encode(response.getPubicKeyHash()));
                String packageName = securityKeyImpl.config.getContext().getPackageName();
                if (packageName == null) {
                    SecurityLog.log("SecurityKey", "sdk cipher packageName fail");
                    instance = null;
                    return null;
                }
                // Order matters: the mode and package name must be in place before
                // initLibraryName, which reads the mode, the AES key byte stored above and the
                // package name.
                securityKeyImpl.config.resetCipherMode();
                securityKeyImpl.config.setPackageName(packageName);
                securityKeyImpl.initLibraryName();
            } else {
                SecurityLog.log("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
            }
            return instance;
        }
        SecurityLog.log("SecurityKey", "Configure or context is null!");
        return null;
    }

    /**
     * True only when the response is null or carries a nonzero error and fewer than two attempts
     * were made, so each operation runs at most twice. Example: attempt 1 returns error 5, giving
     * true; attempt 2 returns error 5, giving false, and the caller then reports the error. Action
     * type 21322 skips ActionTypes.track.
     */
    private static boolean shouldRetry(int actionType, int attemptCount, NativeResponse response) {
        if (response == null) {
            if (actionType != 21322) {
                ActionTypes.track();
            }
            SecurityLog.log("SecurityKey", "Actiontype " + ActionTypes.nameOf(actionType) + "return null");
            return attemptCount < 2;
        }

        if (actionType != 21322) {
            response.getErr();
            ActionTypes.track();
        }

        if (response.getErr() == 0) {
            return false;
        }
        SecurityLog.log("SecurityKey", "Actiontype " + ActionTypes.nameOf(actionType) + "error: " + response.getErr());
        return attemptCount < 2;
    }


    /**
     * Sixteen fresh bytes per call, used as the prefix for fixed-key encryption and in type-16
     * headers.
     */
    private static byte[] generateRandomBytes() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Every native operation calls this first; without the library it throws code 182 before any
     * request is built.
     */
    private static void checkSoLoaded() throws SecurityKeyException {
        if (!SDKCipherNative.isLoadSoOK) {
            SecurityLog.log("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
            throw new SecurityKeyException("libvivoseckey.so is load failed,please check!", 182);
        }
    }

    /**
     * opType becomes the package type (aesEncrypt passes 5). The header takes its key version and
     * library name from the response, not from the keyVersion requested, so the two can differ.
     */
    private byte[] aesEncryptPacked(byte[] data, int opType, int keyVersion) throws SecurityKeyException {
        checkSoLoaded();

        final int actionType = 21312; // ENCRYPT
        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.ENCRYPT.ordinal());
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.AES.ordinal());
        req.setData(data);
        req.setKeyVersion(keyVersion);

        NativeResponse resp;
        int retry = 0;
        // The do-while makes one call for sure; shouldRetry allows one more on a null or failed
        // response.
        do {
            resp = SDKCipherNative.execute(req);
            retry++;
        } while (shouldRetry(actionType, retry, resp));

        if (resp.getErr() != 0) {
            SecurityLog.log("SecurityKey", "aesEncrypt fail:" + resp.getErr());
            throw new SecurityKeyException(resp.getErr());
        }

        byte[] out = resp.getOutput();
        if (out == null) {
            SecurityLog.log("SecurityKey", "aesEncrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }

        String libName = config.buildLibraryName(resp.getKeyVersion());
        ProtocolPackage pkg = new ProtocolPackage(libName, resp.getKeyVersion(), opType, out);
        return pkg.getbytes();
    }

    /**
     * Same as aesEncryptPacked but with a caller-supplied action type, so signatureVerifyFast
     * can pass 21322 and skip tracking.
     */
    private byte[] aesEncryptWithKeyVersion(byte[] data, int keyVersion, int actionType) throws SecurityKeyException {
        checkSoLoaded();

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.ENCRYPT.ordinal());
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.AES.ordinal());
        req.setData(data);
        req.setKeyVersion(keyVersion);

        NativeResponse resp;
        int retry = 0;
        do {
            resp = SDKCipherNative.execute(req);
            retry++;
        } while (shouldRetry(actionType, retry, resp));

        // A nonzero error left after the retries is rethrown with the native code; a missing
        // output becomes code -1000.
        if (resp.getErr() != 0) {
            SecurityLog.log("SecurityKey", "aesEncrypt fail:" + resp.getErr());
            throw new SecurityKeyException(resp.getErr());
        }

        byte[] out = resp.getOutput();
        if (out == null) {
            SecurityLog.log("SecurityKey", "aesEncrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }

        // the package type is always 17 here
        String libName = config.buildLibraryName(resp.getKeyVersion());
        ProtocolPackage pkg = new ProtocolPackage(libName, resp.getKeyVersion(), 17, out);
        return pkg.getbytes();
    }


    // -----------------------------
    // KeyCipher implementation
    // -----------------------------

    @Override
    public boolean isAutoUpdateKey() {
        // Key updating is not offered: this method, updateKey and setAutoUpdateKey return false,
        // and getUpdateKeyParams throws code 601.
        return false;
    }

    @Override
    public byte[] signFast(byte[] data) throws SecurityKeyException {
        // Base64 of the data, AES encrypted with the current AES key version
        String base64 = Base64Utils.encode(data);
        int keyVersion = getKeyVersion(1);
        // Tracked as action 21321; the result is a type-17 package, one of the types aesDecrypt
        // accepts.
        return aesEncryptWithKeyVersion(base64.getBytes(), keyVersion, 21321);
    }

    @Override
    public byte[] exportKey(int overlayInfos) throws SecurityKeyException {
        SecurityLog.log("SecurityKey", "exportKey not supported");
        // Fails with code 152 whatever the argument.
        throw new SecurityKeyException("operate mode not match", 152);
    }

    @Override
    public int getKeyVersion(int sapi) {
        // Byte 1 serves the AES calls, byte 2 RSA encryption, RSA decryption and signing, and byte
        // 4 signature checks; other values give 0.
        return config.getVersionPart(sapi);
    }

    @Override
    public boolean signatureVerify(byte[] data, byte[] signature) throws SecurityKeyException {
        checkSoLoaded();

        ProtocolPackage pkg = ProtocolPackage.buildProtocolPackage(signature);
        int supported = config.getVersionPart(4);

        // A package newer than the verification byte is refused with 183, while an equal or older
        // one goes to native code. Example: package version 3 with byte 4 equal to 2 throws.
        if (pkg.getKeyVersion() > supported) {
            SecurityLog.log("SecurityKey", "signatureVerify  not supported for pkg.KeyVersion(" + pkg.getKeyVersion()
                    + ") > sdk_currentKeyVersion(" + supported + ")");
            throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.VERIFY.ordinal());
        req.setEncryptType(0);
        req.setKeyVersion(pkg.getKeyVersion());

        // data = orig + signature data
        byte[] merged = new byte[data.length + pkg.getData().length];
        System.arraycopy(data, 0, merged, 0, data.length);
        System.arraycopy(pkg.getData(), 0, merged, data.length, pkg.getData().length);
        req.setData(merged);

        int retry = 0;
        NativeResponse resp;
        do {
            resp = SDKCipherNative.execute(req);
            retry++;
        } while (shouldRetry(21317, retry, resp));

        // Unlike the other operations, a native error here returns false instead of throwing; a
        // too-new package still throws above.
        if (resp.getErr() != 0) {
            SecurityLog.log("SecurityKey", "sign fail:" + resp.getErr());
            return false;
        }
        return true;
    }

    @Override
    public boolean setCipherMode(int cipherMode) {
        // Only 3 and 4 are accepted. Since the stored mode stays 4, initLibraryName rebuilds the
        // name just as at startup, from the AES key byte.
        if (cipherMode != 3 && cipherMode != 4) {
            SecurityLog.log("SecurityKey", "setCipherMode not supported:" + cipherMode);
            return false;
        }
        // the mode itself is not stored; only the library name is refreshed
        initLibraryName();
        return true;
    }

    @Override
    public String getToken() {
        return config.getLibraryName();
    }

    @Override
    public byte[] rsaDecrypt(byte[] data) throws SecurityKeyException {
        checkSoLoaded();

        ProtocolPackage pkg = ProtocolPackage.buildProtocolPackage(data);
        // RSA decryption is checked against byte 2, the same byte rsaEncrypt and sign use.
        int supported = config.getVersionPart(2);
        if (pkg.getKeyVersion() > supported) {
            SecurityLog.log("SecurityKey", "rsaDecrypt  not supported for pkg.KeyVersion(" + pkg.getKeyVersion()
                    + ") > sdk_currentKeyVersion(" + supported + ")");
            throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.DECRYPT.ordinal());
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.RSA.ordinal());
        req.setKeyVersion(pkg.getKeyVersion());
        req.setData(pkg.getData());

        int retry = 0;
        while (true) {
            NativeResponse resp = SDKCipherNative.execute(req);
            retry++;
            if (shouldRetry(21315, retry, resp)) {
                continue;
            }
            if (resp.getErr() != 0) {
                SecurityLog.log("SecurityKey", "rsaDecrypt fail:" + resp.getErr());
                throw new SecurityKeyException(resp.getErr());
            }
            byte[] out = resp.getOutput();
            if (out == null) {
                SecurityLog.log("SecurityKey", "rsaDecrypt output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }
            // The plain native output is returned without any package wrapper.
            return out;
        }
    }

    @Override
    public byte[] aesDecrypt(byte[] data) throws SecurityKeyException {
        checkSoLoaded();

        ProtocolPackage pkg = ProtocolPackage.buildProtocolPackage(data);

        // Type 5 is what aesEncrypt writes and 17 what signFast writes; type-16 fixed-key packages
        // are refused here and are read by decryptFixedAes instead.
        int type = pkg.getType();
        // allowed package types: 5, 3, 4, 17, 15
        if (type != 5 && type != 3 && type != 4 && type != 17 && type != 15) {
            SecurityLog.log("SecurityKey", "aesDecrypt decrypt type " + type + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }

        // Checked only after the type, so an unsupported type gives 154 even when its version is
        // also too new.
        int supported = config.getVersionPart(1);
        if (pkg.getKeyVersion() > supported) {
            SecurityLog.log("SecurityKey", "aesDecrypt  not supported for pkg.KeyVersion(" + pkg.getKeyVersion()
                    + ") > sdk_currentKeyVersion(" + supported + ")");
            throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.DECRYPT.ordinal());
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.AES.ordinal());
        req.setKeyVersion(pkg.getKeyVersion());
        req.setData(pkg.getData());

        int retry = 0;
        while (true) {
            NativeResponse resp = SDKCipherNative.execute(req);
            retry++;
            if (shouldRetry(21313, retry, resp)) {
                continue;
            }
            if (resp.getErr() != 0) {
                SecurityLog.log("SecurityKey", "aesDecrypt fail:" + resp.getErr());
                throw new SecurityKeyException(resp.getErr());
            }
            byte[] out = resp.getOutput();
            if (out == null) {
                SecurityLog.log("SecurityKey", "aesDecrypt output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }
            return out;
        }
    }

    @Override
    public boolean signatureVerifyFast(byte[] key, byte[] encrypted) throws SecurityKeyException {
        // re-encrypt the Base64 of key with the package's key version and compare the cipher data
        String keyB64 = Base64Utils.encode(key);

        ProtocolPackage encryptedPkg = ProtocolPackage.buildProtocolPackage(encrypted);
        int keyVersion = encryptedPkg.getKeyVersion();
        byte[] encryptedCipher = encryptedPkg.getCipherData();

        // Uses the package's own key version rather than the current one, so older packages can
        // still match; action 21322 keeps this internal encryption out of tracking.
        byte[] rawOut = aesEncryptWithKeyVersion(keyB64.getBytes(), keyVersion, 21322);
        ProtocolPackage fromRaw = ProtocolPackage.buildProtocolPackage(rawOut);

        byte[] calcCipher = fromRaw.getCipherData();
        // Only the cipher data is compared, so library names or headers that differ between the
        // two packages do not matter; any byte or length difference gives false.
        return Arrays.equals(calcCipher, encryptedCipher);
    }

    @Override
    public byte[] sign(byte[] cipher) throws SecurityKeyException {
        // Signs with the RSA key byte; the result is a type-9 package.
        int keyVersion = config.getVersionPart(2);
        return signWithKeyVersion(cipher, keyVersion);
    }

    @Override
    public byte[] getProtocolHeader(int type) throws SecurityKeyException {
        checkSoLoaded();

        int keyVersion;
        // Types 10 and 6 use byte 2, types 15, 17 and 5 use byte 1, type 16 uses 1 and any other
        // type 0. Example: with key word 0x020301, type 5 gets 1 and type 6 gets 3.
        switch (type) {
            case 10:
            case 6:
                keyVersion = config.getVersionPart(2);
                break;
            case 16:
                keyVersion = 1;
                break;
            case 15:
            case 17:
            case 5:
                keyVersion = config.getVersionPart(1);
                break;
            default:
                keyVersion = 0;
                break;
        }

        // type 16 uses the fixed key header with fresh random bytes
        if (type == 16) {
            String libraryName = "fixedKey@" + config.getPackageName();
            OverlayOwner overlayOwner = new OverlayOwner(libraryName, 1, type, null);
            // New random bytes on every call, so two type-16 headers differ even for the same
            // package.
            overlayOwner.setRandomBytes(generateRandomBytes());
            return overlayOwner.toHeaderBytes();
        }

        // This header uses the library name chosen at startup, not one rebuilt from keyVersion as
        // the encrypt paths do, and it carries no data.
        ProtocolPackage pkg = new ProtocolPackage(config.getLibraryName(), keyVersion, type, null);
        return pkg.getHeaderbytes();
    }

    @Override
    public boolean updateKey() {
        return false;
    }

    @Override
    public String getUpdateKeyParams() throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesEncrypt(byte[] data) throws SecurityKeyException {
        // Uses the current AES key byte and writes a type-5 package.
        int keyVersion = config.getVersionPart(1);
        return aesEncryptPacked(data, 5, keyVersion);
    }

    @Override
    public int getCurrentMode() {
        return config.getCipherMode();
    }

    @Override
    public byte[] rsaEncrypt(byte[] data) throws SecurityKeyException {
        // Uses the RSA key byte; the result is a type-7 package.
        int keyVersion = config.getVersionPart(2);
        return rsaEncryptWithKeyVersion(data, keyVersion);
    }

    @Override
    public boolean setAutoUpdateKey(boolean enabled) {
        return false;
    }

    // -----------------------------
    // helpers referenced by above
    // -----------------------------

    public byte[] aesEncryptByKeyVersion(byte[] data, int keyVersion) throws SecurityKeyException {
        // Same as aesEncrypt, but the caller picks the key version, which is not checked against
        // the config.
        return aesEncryptPacked(data, 5, keyVersion);
    }

    public byte[] signWithKeyVersion(byte[] data, int sapi) throws SecurityKeyException {
        // result is wrapped into a package of type 9
        checkSoLoaded();

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.SIGN.ordinal());
        req.setEncryptType(0);
        req.setData(data);
        // The sapi argument is sent as the key version as is; sign passes the RSA key byte.
        req.setKeyVersion(sapi);

        int retry = 0;
        while (true) {
            NativeResponse resp = SDKCipherNative.execute(req);
            retry++;
            if (shouldRetry(21316, retry, resp)) {
                continue;
            }
            if (resp.getErr() != 0) {
                SecurityLog.log("SecurityKey", "sign fail:" + resp.getErr());
                throw new SecurityKeyException(resp.getErr());
            }
            byte[] out = resp.getOutput();
            if (out == null) {
                SecurityLog.log("SecurityKey", "sign output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }

            // Library name and package version come from the response, as in the other packaged
            // outputs.
            String libName = config.buildLibraryName(resp.getKeyVersion());
            ProtocolPackage pkg = new ProtocolPackage(libName, resp.getKeyVersion(), 9, out);
            return pkg.getbytes();
        }
    }

    public byte[] encryptByFixedKey(byte[] data) throws SecurityKeyException {
        checkSoLoaded();

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.ENCRYPT.ordinal());
        // No key version is set on this request; the output package records version 1 and type 16.
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.AES_FIXED.ordinal());

        // 16 random bytes followed by the data
        byte[] randomKey = generateRandomBytes();
        // Example: 20 data bytes give a 36-byte payload.
        byte[] payload = new byte[16 + data.length];

        System.arraycopy(randomKey, 0, payload, 0, 16);
        System.arraycopy(data, 0, payload, 16, data.length);
        req.setData(payload);

        int retry = 0;
        while (true) {
            NativeResponse resp = SDKCipherNative.execute(req);
            retry++;
            if (shouldRetry(21312, retry, resp)) {
                continue;
            }
            if (resp.getErr() != 0) {
                SecurityLog.log("SecurityKey", "aesEncryptByFixed fail:" + resp.getErr());
                throw new SecurityKeyException(resp.getErr());
            }
            byte[] out = resp.getOutput();
            if (out == null) {
                SecurityLog.log("SecurityKey", "aesEncryptByFixed output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }

            String libName = "fixedKey@" + config.getPackageName();
            OverlayOwner overlay = new OverlayOwner(libName, 1, 16, out);
            // The same random prefix is stored in the package so decryptFixedAes can put it back
            // in front of the cipher data.
            overlay.setRandomBytes(randomKey);
            return overlay.toBytes();
        }
    }

    /**
     * Static, so it needs no instance, but it still requires the native library to be loaded.
     */
    public static byte[] decryptFixedAes(byte[] data) throws SecurityKeyException {
        checkSoLoaded();

        OverlayOwner overlay = OverlayOwner.parse(data);

        byte[] cipherSeg = overlay.getRandomBytes();
        new String(cipherSeg);
        // At least 16 random bytes are required, matching the prefix encryptByFixedKey stores;
        // fewer give code -10.
        if (cipherSeg.length <= 15) {
            throw new SecurityKeyException("aes decrypt error", -10);
        }

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.DECRYPT.ordinal());
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.AES_FIXED.ordinal());
        // Takes the key version recorded in the package, which encryptByFixedKey sets to 1.
        req.setKeyVersion(overlay.getKeyVersion());

        byte[] tagSeg = overlay.getData();
        // Rebuilds the random bytes followed by the package data, e.g. 16 + 48 bytes give a
        // 64-byte request.
        byte[] payload = new byte[cipherSeg.length + tagSeg.length];
        System.arraycopy(cipherSeg, 0, payload, 0, cipherSeg.length);
        System.arraycopy(tagSeg, 0, payload, cipherSeg.length, tagSeg.length);
        req.setData(payload);

        int retry = 0;
        while (true) {
            NativeResponse resp = SDKCipherNative.execute(req);
            retry++;
            if (shouldRetry(21313, retry, resp)) {
                continue;
            }
            if (resp.getErr() != 0) {
                SecurityLog.log("SecurityKey", "aesDecrypt fail:" + resp.getErr());
                throw new SecurityKeyException(resp.getErr());
            }
            byte[] out = resp.getOutput();
            if (out == null) {
                SecurityLog.log("SecurityKey", "aesDecrypt output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }
            return out;
        }
    }


    public byte[] rsaEncryptWithKeyVersion(byte[] data, int keyVersion) throws SecurityKeyException {
        // RSA output wrapped into a package of type 7 with the key version reported by native code
        checkSoLoaded();

        NativeRequest req = new NativeRequest();
        req.setOperateType(SDKCipherNative.CipherOperation.ENCRYPT.ordinal());
        req.setEncryptType(SDKCipherNative.CipherAlgorithm.RSA.ordinal());
        req.setData(data);
        // Whatever key version the caller passes is sent unchecked; rsaEncrypt passes the RSA key
        // byte.
        req.setKeyVersion(keyVersion);

        int retry = 0;
        while (true) {
            NativeResponse resp = SDKCipherNative.execute(req);
            retry++;
            if (shouldRetry(21314, retry, resp)) {
                continue;
            }
            if (resp.getErr() != 0) {
                SecurityLog.log("SecurityKey", "rsaEncrypt fail:" + resp.getErr());
                throw new SecurityKeyException(resp.getErr());
            }
            byte[] out = resp.getOutput();
            if (out == null) {
                SecurityLog.log("SecurityKey", "rsaEncrypt output is null");
                throw new SecurityKeyException("unknown error!", -1000);
            }

            String libName = config.buildLibraryName(resp.getKeyVersion());
            ProtocolPackage pkg = new ProtocolPackage(libName, resp.getKeyVersion(), 7, out);
            return pkg.getbytes();
        }
    }
}
