/*
 * Provides one cipher object per app package over a key engine that runs in a TEE (real mode 2) or
 * in software (real mode 3), with requested mode 1 meaning the choice is automatic.
 * `obtainInstance` creates and caches the object, then `syncDeviceInfo` asks the engine for the
 * unique id, packed key version flags and header name, and records which real mode is in effect.
 * Operations call `ensureKeyReady`, call the engine at most twice through `shouldRetry`, and wrap
 * output in a `ProtocolPackage` holding header name, key version and a type code. Encrypt and sign
 * entry points retry once in soft mode after a switchable TEE error. Decrypt and verify paths
 * first compare the package's key version with the server version.
 */
package cipher.platform;

import common.ActionTypes;
import common.KeyCodec;
import security.Base64Utils;
import util.SecurityLog;

import security.key.CipherHandle;
import security.key.CipherResult;
import security.key.CipherUtils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.ProtocolPackage;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCipher implements SecurityCipher {
    /**
     * Package name to instance; read and written only inside the synchronized `obtainInstance`, so
     * there is one instance per package for the process.
     */
    private static volatile Map instances = new HashMap();
    /**
     * Set to 7 in the constructor, which is bits 1, 2 and 4 together; `storeKey` passes it to the
     * engine and `getUpdateKeyParams` puts it in the request query.
     */
    private int keyType;
    /**
     * Cached result of the platform class lookup: -1 means not yet checked, 1 present, 0 absent.
     * It is static and not guarded by a lock.
     */
    private static int teeSupportState = -1;
    /**
     * Packed version flags from the last successful TEE device query; `checkKeyVersion` and
     * `getServerKeyVersionByte` read one byte of it per key type.
     */
    private int serverKeyVersion = 0;
    /**
     * Set once a device sync succeeds; while false, `ensureKeyReady` runs a full sync before
     * anything else.
     */
    protected boolean initialized = false;
    /**
     * Packed version flags from the last successful soft device query; its key type 1 byte selects
     * the soft header prefix in `buildHeaderName`.
     */
    private int localKeyVersion = 0;
    /**
     * When false, `ensureKeyReady` only reports whether a cached version exists and
     * `checkKeyVersion` fails a mismatch with code 153 instead of trying an update.
     */
    protected boolean autoUpdateKey = true;
    /**
     * Holds the state the methods share: context, requested and real mode, key versions, ids,
     * header name, request and AES timestamps, and the engine.
     */
    protected CipherHandle cipher = new CipherHandle();
    /**
     * Becomes true once a TEE query returns a non-empty key id, and nothing here sets it back;
     * `isTeeSupported` returns it and `setCipherMode(1)` uses it to pick TEE.
     */
    protected boolean keyFromServer = false;

    // Picks the version byte of key type 1, 2 or 4 out of the packed version flags.
    private static int versionByte(int versionFlag, int keyType) {
        // Example: flags 0x030201 give 1 for key type 1, 2 for type 2 and 3 for type 4; any other
        // type, such as 0 or 3, gives 0.
        switch (keyType) {
            case 1: {
                return versionFlag & 0xFF;
            }
            case 2: {
                return versionFlag >> 8 & 0xFF;
            }
            case 4: {
                return versionFlag >> 16 & 0xFF;
            }
        }
        return 0;
    }

    /**
     * Reads the soft-side flags in `localKeyVersion`, whereas `getServerKeyVersionByte` reads the
     * TEE-side flags.
     */
    @Override
    public int getKeyVersionByte(int keyType) {
        return PlatformCipher.versionByte(this.localKeyVersion, keyType);
    }

    /**
     * Returns null when the context is null, its package is "android", or its package name is
     * empty.
     */
    public static PlatformCipher getInstance(Context context) {
        PlatformCipher store = PlatformCipher.obtainInstance(context);
        return store;
    }

    /**
     * Asks for key types 1, 2 and 4 at once; `updateKeyForType` throws code 1000, so this never
     * returns normally.
     */
    @Override
    public boolean updateKey() throws SecurityKeyException {
        SecurityLog.debug("SecurityKey", this.cipher, "Update all key");
        return this.updateKeyForType(7);
    }

    /**
     * Logs the engine error code, and for codes that `keyVersionNotMatched` accepts also the
     * device description and the received package. The int passed in is a key type (callers pass
     * 1, 2 or 4), and `getDeviceInfo` calls `getKeyVersion` and `getCurrentMode`, so logging can
     * itself trigger a sync or a switch to soft mode.
     */
    private void logCipherError(CipherResult result, ProtocolPackage ciperPack, int keyVersion, String tag) {
        int errorNo;
        if (result == null) {
            return;
        }
        errorNo = result.errorCode;
        StringBuilder stringBuilder = new StringBuilder(tag);
        stringBuilder.append(" error: ");
        stringBuilder.append(errorNo);
        if (SecurityKeyException.keyVersionNotMatched(errorNo)) {
            stringBuilder.append(" Please check env info ");
            stringBuilder.append(getDeviceInfo(keyVersion));
            if (ciperPack != null) {
                stringBuilder.append(ciperPack.toString());
            }
        }
        SecurityLog.error("SecurityKey", this.cipher, stringBuilder.toString());
    }

    /**
     * Only packages produced in TEE mode (cipher mode 2) are checked; a soft package passes
     * untouched. On mismatch with the server byte, auto-update off fails with 153; otherwise an
     * update is attempted, and since `updateKeyForType` throws 1000 that exception is what the
     * caller sees.
     */
    private void checkKeyVersion(ProtocolPackage pack, int keyType, String tag) throws SecurityKeyException {
        if (pack.getCipherMode() != 2) {
            return;
        }
        if (pack.getCipherMode() == 2 && pack.getKeyVersion() != PlatformCipher.versionByte(this.serverKeyVersion, keyType)) {
            SecurityLog.warn("SecurityKey", this.cipher, tag + " key version is not match current:" + this.cipher.getKeyVersion(keyType) + " target:" + pack.getKeyVersion());
            SecurityLog.warn("SecurityKey", this.cipher, tag + " Please check env info. machine's env:" + ProtocolPackage.kv2EnvStr(this.cipher.getKeyVersion(keyType)) + ". but cipher's env:" + ProtocolPackage.kv2EnvStr(pack.getKeyVersion()));
            if (!this.isAutoUpdateKey()) {
                throw new SecurityKeyException("security key not match", 153);
            }
            if (!this.updateKeyForType(keyType)) {
                SecurityLog.error("SecurityKey", this.cipher, tag + " update key fail");
                throw new SecurityKeyException("update key fail", 155);
            }
            if (pack.getKeyVersion() != PlatformCipher.versionByte(this.serverKeyVersion, keyType)) {
                SecurityLog.error("SecurityKey", this.cipher, tag + " key version still not match after sync key with server");
                throw new SecurityKeyException("security key not match", 153);
            }
        }
    }

    /**
     * Order matters: the key readiness check runs before the null check, so even a null input can
     * cause a device sync. Example of the throttle: last AES call at t=1000 ms and now 1005 ms
     * gives a 15 ms sleep so calls are spaced at least 20 ms apart; a clock that went backwards
     * skips the sleep. An interrupt during the sleep is only logged. The size limit is 204800
     * bytes (200 KiB) with code 120.
     */
    private void checkAesInput(byte[] inputData) throws SecurityKeyException {
        long curTime = System.currentTimeMillis();
        if (!this.ensureKeyReady(1)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available while aE");
            throw new SecurityKeyException("not available!", 101);
        }
        if (curTime > this.cipher.getLastAesTime() && curTime - this.cipher.getLastAesTime() < 20L) {
            try {
                Thread.sleep(20L - (curTime - this.cipher.getLastAesTime()));
            } catch (InterruptedException e) {
                SecurityLog.exception("SecurityKey", "Error: " + e.getMessage(), e);
            }
        }
        if (inputData == null) {
            SecurityLog.error("SecurityKey", this.cipher, "aesEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (inputData.length > 204800) {
            SecurityLog.error("SecurityKey", this.cipher, "aesEncrypt input data length " + inputData.length + " max length:" + 204800);
            throw new SecurityKeyException("input length > 200k", 120);
        }
    }

    /**
     * Starts in requested mode 1 (auto). The package name and engine initialisation happen only
     * for a package other than "android"; `obtainInstance` never builds one for "android".
     */
    private PlatformCipher(Context context) {
        this.keyType = 7;
        this.cipher.setContext(context);
        this.cipher.setCipherMode(1);
        if (!PlatformCipher.isAndroidSystemPackage(context)) {
            this.cipher.setPackageName(context.getPackageName());
            this.cipher.getEngine().init(context, null);
        }
        SecurityLog.debug("SecurityKey", this.cipher, "Create new PlatformCipher");
    }

    /**
     * Produces text such as "{device kt= 1, kv=<version>, mode= 2-TEE, env= <env>}"; both version
     * reads go through `getKeyVersion`, which can change the mode as a side effect.
     */
    private String getDeviceInfo(int mode) {
        StringBuffer sb = new StringBuffer();
        int keyVersion = this.getKeyVersion(mode);
        sb.append("{device kt= " + mode + ", kv=" + keyVersion);
        sb.append(", mode= ");
        int cipherMode = this.getCurrentMode();
        sb.append(cipherMode);
        if (cipherMode == 3) {
            sb.append("-Soft");
        } else if (cipherMode == 2) {
            sb.append("-TEE, env= ");
            sb.append(ProtocolPackage.kv2EnvStr(this.getKeyVersion(mode)));
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * The first call does the class lookup and caches 1 or 0; later calls answer from the cache.
     * Two threads calling first may both do the lookup.
     */
    public static boolean isPlatformAvailable() {
        if (teeSupportState != -1) {
            return teeSupportState == 1;
        }
        boolean result = PlatformCipher.isSecurityKeyClassPresent();
        if (result) {
            teeSupportState = 1;
        } else {
            teeSupportState = 0;
        }
        return result;
    }

    /**
     * The lock covers lazy sync, mode changes and the key version read; the final comparison uses
     * the value captured inside it.
     */
    private boolean ensureKeyReady(int keyType) throws SecurityKeyException {
        int keyVersion;
        synchronized (this) {
            if (!this.initialized) {
                this.syncDeviceInfo(true);
            }
            if (this.isAutoUpdateKey()) {
                // The first test uses the real mode, the second the requested mode, so a requested
                // soft mode counts as ready as soon as its version for this key type is non-zero.
                if (this.cipher.getRealCipherMode() == 2 || this.cipher.getCipherMode() == 3) {
                    if (this.cipher.getKeyVersion(keyType) != 0) {
                        return true;
                    }
                }
                long curTime = System.currentTimeMillis();
                // Bit mask of key types whose version is 0, handed to `updateKeyForType` on the
                // TEE path.
                int requests = this.buildKeyAvailability();
                if (this.cipher.getRealCipherMode() == 2) {
                    SecurityLog.warn("SecurityKey", this.cipher, "Try to get key " + keyType + "again");
                    this.cipher.setLastKeyRequestTime(curTime);
                    return this.updateKeyForType(requests);
                }
                // In auto mode running soft, try the TEE again at most every 8 hours.
                if (this.cipher.getTeeState() == 1 && this.cipher.getCipherMode() == 1 && this.cipher.getRealCipherMode() == 3 && curTime - this.cipher.getLastKeyRequestTime() > 28800000L) {
                    SecurityLog.debug("SecurityKey", this.cipher, "Auto try to get keyType " + keyType + " again");
                    // The sync below may already move back to soft if the TEE query fails. An
                    // error outside `isTeeFailureCode`, such as the 1000 that `updateKeyForType`
                    // throws, clears the keys through `resetKeys`.
                    try {
                        this.cipher.setRealCipherMode(2);
                        this.syncDeviceInfo(false);
                        if (this.updateKeyForType(this.buildKeyAvailability())) {
                            return true;
                        }
                    } catch (SecurityKeyException e2) {
                        int errorNo = e2.getErrorCode();
                        if (!PlatformCipher.isTeeFailureCode(errorNo)) {
                            this.cipher.resetKeys();
                        }
                    }
                    // After a failed TEE attempt the request time is stamped, which defers the
                    // next attempt by eight hours, and the object resyncs in soft mode so id and
                    // header name match soft again.
                    this.cipher.setLastKeyRequestTime(curTime);
                    this.cipher.setRealCipherMode(3);
                    this.syncDeviceInfo(false);
                }
                // In auto mode off the TEE path this reports ready even when the key version is
                // still 0.
                return true;
            }
            // Auto-update off: ready only when a version is cached for this key type.
            keyVersion = this.cipher.getKeyVersion(keyType);
        }
        return keyVersion != 0;
    }

    /**
     * True for 156, 157 and 161 through 172; for example 160, 158 and 173 return false.
     */
    private static boolean isTeeFailureCode(int errorNo) {
        switch (errorNo) {
            case 166:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172: {
                return true;
            }
            case 162:
            case 163:
            case 164:
            case 165: {
                return true;
            }
            case 161: {
                return true;
            }
            case 157: {
                return true;
            }
            case 156: {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the exact package name "android" matches.
     */
    private static boolean isAndroidSystemPackage(Context context) {
        String packageName = context.getPackageName();
        if (packageName.equals("android")) {
            return true;
        }
        return false;
    }

    /**
     * Queries the soft side (mode 3). A success stores the version flags in `localKeyVersion`;
     * after a first failed or null answer the query runs once more, and the second result is
     * returned as is, even if null or an error.
     */
    private CipherResult fetchSoftDeviceInfo() {
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().requestUniqueId(3);
            if (result != null && result.errorCode == 0) {
                this.localKeyVersion = result.keyVersion;
            }
            boolean needRetry = this.shouldRetry(21310, ++retryTimes, result);
            if (needRetry) continue;
            return result;
        } while (true);
    }

    /**
     * Any `Exception` from the lookup, such as class not found, is logged and reported as false.
     */
    private static boolean isSecurityKeyClassPresent() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            return true;
        } catch (Exception e) {
            SecurityLog.exception("SecurityKey", "PlatformCipher Exception:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Only relevant while really running TEE: a negative engine code or one from
     * `isTeeFailureCode` qualifies. For example -26 gives true, 101 gives false. The requested
     * mode is checked later by `switchToSoftMode`.
     */
    private boolean shouldSwitchToSoft(int error) {
        if (this.cipher.getRealCipherMode() != 2) {
            return false;
        }
        return error < 0 || PlatformCipher.isTeeFailureCode(error);
    }

    /**
     * Reflects whether a TEE query has returned a server key id, not whether the platform class
     * exists (see `isPlatformAvailable`).
     */
    @Override
    public boolean isTeeSupported() {
        return this.keyFromServer;
    }

    /**
     * This always throws with code 1000. Any path that reaches a key update fails with that
     * exception, including `updateKey`, `ensureKeyReady` in TEE mode, and `checkKeyVersion` on
     * a version mismatch.
     */
    private synchronized boolean updateKeyForType(int keyType) throws SecurityKeyException {
        SecurityLog.info("SecurityKey", this.cipher, "Update key " + keyType + ", autoUpdateKey " + this.autoUpdateKey);
        throw new SecurityKeyException("update key fail, device is not supported tee for GDPR", 1000);
    }

    /**
     * In auto mode running TEE, a key that is not ready, or an exception while checking, moves the
     * object to soft mode before the version is read, so the value returned is the soft one in
     * that case.
     */
    @Override
    public int getKeyVersion(int keyType) {
        try {
            if (this.cipher.getRealCipherMode() == 2 && this.cipher.getCipherMode() == 1 && !this.ensureKeyReady(keyType)) {
                this.switchToSoftMode();
            }
        } catch (SecurityKeyException e) {
            SecurityLog.errorWithCause("SecurityKey", this.cipher, "isKeyReady Fail. Error: " + e.getMessage(), e);
            this.switchToSoftMode();
        }
        return this.cipher.getKeyVersion(keyType);
    }

    /**
     * Sets bit 4, 2 or 1 for each key type whose version is 0. For example, if all three are
     * missing the result is 7, the same value `updateKey` passes.
     */
    private int buildKeyAvailability() {
        int requests = 0;
        if (this.cipher.getKeyVersion(4) == 0) {
            requests |= 4;
        }
        if (this.cipher.getKeyVersion(2) == 0) {
            requests |= 2;
        }
        if (this.cipher.getKeyVersion(1) == 0) {
            requests |= 1;
        }
        return requests;
    }

    /**
     * Queries the TEE side (mode 2). A success stores `serverKeyVersion`, and a non-empty key id
     * also sets `keyFromServer` and the server key id. At most two engine calls, as in
     * `fetchSoftDeviceInfo`.
     */
    private CipherResult fetchTeeDeviceInfo() {
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().requestUniqueId(2);
            if (result != null && result.errorCode == 0) {
                this.serverKeyVersion = result.keyVersion;
                if (!TextUtils.isEmpty(result.keyId)) {
                    this.keyFromServer = true;
                    this.cipher.setServerKeyId(result.keyId);
                }
            }
            boolean needRetry = this.shouldRetry(21310, ++retryTimes, result);
            if (needRetry) continue;
            return result;
        } while (true);
    }

    /**
     * Reads the TEE-side flags from the last successful TEE query.
     */
    @Override
    public int getServerKeyVersionByte(int keyType) {
        return PlatformCipher.versionByte(this.serverKeyVersion, keyType);
    }

    /**
     * Callers increment the count before calling, so a failure on attempt 1 returns true and one
     * on attempt 2 returns false, giving at most two engine calls. A success returns false at
     * once. Every action except 21322 (used by `signatureVerifyFast`) is recorded through
     * `ActionTypes.recordAction`.
     */
    private boolean shouldRetry(int actionTypes, int RetryTimes, CipherResult result) {
        int errorNo;
        if (result != null) {
            if (actionTypes != 21322) {
                ActionTypes.recordAction();
            }
            if (result.errorCode != 0) {
                errorNo = result.errorCode;
                SecurityLog.error("SecurityKey", this.cipher, "Actiontype " + ActionTypes.nameOf(actionTypes) + "error: " + errorNo);
                if (RetryTimes < 2) {
                    return true;
                }
                return false;
            }
        } else {
            if (actionTypes != 21322) {
                ActionTypes.recordAction();
            }
            SecurityLog.error("SecurityKey", this.cipher, "Actiontype " + ActionTypes.nameOf(actionTypes) + "return null");
            if (RetryTimes < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The real mode is read once at entry and the branch choice uses that value even after it is
     * changed below. With `GetAll` both sides are queried; otherwise only the side of the current
     * real mode.
     */
    private synchronized boolean syncDeviceInfo(boolean GetAll) throws SecurityKeyException {
        CipherResult mTeeResult = null;
        CipherResult mSoftResult = null;
        int realCipherMode = this.cipher.getRealCipherMode();
        SecurityLog.info("SecurityKey", this.cipher, "sync device information getAll=" + GetAll + ",realCipherMode=" + realCipherMode);
        if (GetAll) {
            mTeeResult = this.fetchTeeDeviceInfo();
            mSoftResult = this.fetchSoftDeviceInfo();
        } else if (realCipherMode == 2) {
            mTeeResult = this.fetchTeeDeviceInfo();
        } else {
            mSoftResult = this.fetchSoftDeviceInfo();
        }
        CipherResult result = null;
        if (realCipherMode == 2) {
            // Only requested auto mode falls back: when the TEE answer is null or carries a
            // switchable error, real mode becomes soft and the soft answer is used, fetched now if
            // not yet present. A requested TEE mode keeps the TEE answer, so its error surfaces
            // below.
            if (this.cipher.getCipherMode() == 1 && (mTeeResult == null || this.shouldSwitchToSoft(mTeeResult.errorCode))) {
                this.cipher.setRealCipherMode(3);
                if (mSoftResult == null) {
                    mSoftResult = this.fetchSoftDeviceInfo();
                }
                result = mSoftResult;
            } else {
                result = mTeeResult;
            }
        } else if (realCipherMode == 3) {
            result = mSoftResult;
        }
        // A real mode other than 2 or 3 also leaves the result null. Any throw here leaves
        // `initialized` unchanged.
        if (result == null) {
            String info = "realCipherMode=" + SecurityKeyCipher.modeToString(this.cipher.getRealCipherMode()) + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.cipher.getCipherMode()) + ",getAll=" + GetAll;
            SecurityLog.error("SecurityKey", this.cipher, "Get device information return null," + info);
            throw new SecurityKeyException("init failed!", 1000);
        }
        int errorNo = result.errorCode;
        if (errorNo != 0) {
            String info = "realCipherMode=" + SecurityKeyCipher.modeToString(this.cipher.getRealCipherMode()) + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.cipher.getCipherMode()) + ",getAll=" + GetAll;
            SecurityLog.error("SecurityKey", this.cipher, "Get device information error: " + errorNo + "," + info);
            throw new SecurityKeyException("init failed!", errorNo);
        }
        // A key id of "0000" marks a soft-mode answer; any other id marks TEE. For "0000" the
        // unique id is then replaced by the engine's keystore id when one is available.
        if (result.keyId.equals("0000")) {
            this.cipher.setRealCipherMode(3);
        } else {
            this.cipher.setRealCipherMode(2);
        }
        this.cipher.setUniqueId(result.keyId);
        if (result.keyId.equals("0000")) {
            String idKey = this.cipher.getEngine().getKeystoreUniqueId();
            if (idKey != null && !TextUtils.isEmpty(idKey)) {
                this.cipher.setUniqueId(idKey);
            }
        }
        this.cipher.setKeyVersionFlags(result.keyVersion);
        this.cipher.setKeyInfo(KeyCodec.encode(result.keyInfo));
        // Built after the real mode is set above, so the header name matches the mode just chosen.
        String headerStr = this.buildHeaderName(this.cipher.getRealCipherMode());
        this.cipher.setHeaderName(headerStr);
        this.initialized = true;
        return true;
    }

    // TEE mode uses the bare key token; soft mode prefixes it according to the soft key version.
    private String buildHeaderName(int mode) {
        if (mode == 2) {
            return this.cipher.getKeyToken();
        }
        // Example: soft flags 0x000102 give a key type 1 byte of 2, selecting the v2 prefix;
        // 0x000001 gives 1 and the plain prefix. The `mode` argument can differ from the current
        // real mode when a params call passes its own mode.
        if (PlatformCipher.versionByte(this.localKeyVersion, 1) >= 2) {
            return "jnisgmain_v2@" + this.cipher.getKeyToken();
        }
        return "jnisgmain@" + this.cipher.getKeyToken();
    }

    /**
     * Checks run in order: null (102), more than 245 bytes (130), then key type 4 readiness (101).
     * The header name is built from the `mode` argument before any check. Output packages use type
     * 7, one of the two types `rsaDecrypt` accepts.
     */
    private byte[] rsaEncryptWithMode(byte[] rsaSrcData, int mode) throws SecurityKeyException {
        long beginTime = System.currentTimeMillis();
        String headerName = this.buildHeaderName(mode);
        if (rsaSrcData == null) {
            SecurityLog.error("SecurityKey", this.cipher, "rsaEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (rsaSrcData.length > 245) {
            SecurityLog.error("SecurityKey", this.cipher, "rsaEncrypt input data length:" + rsaSrcData.length + "max length:" + 245);
            throw new SecurityKeyException("input length > 245", 130);
        }
        if (!this.ensureKeyReady(4)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available while rE");
            throw new SecurityKeyException("not available!", 101);
        }
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().encryptRsa(mode, rsaSrcData);
            boolean needRetry = this.shouldRetry(21314, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "rsaEncrypt result is null");
                throw new SecurityKeyException("rsa encrypt error", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                SecurityLog.error("SecurityKey", this.cipher, "rsaEncrypt error:" + errorNo);
                throw new SecurityKeyException("rsa encrypt error", errorNo);
            }
            byte[] operateData = result.data;
            if (operateData == null) {
                SecurityLog.error("SecurityKey", this.cipher, "rsaEncrypt operateData is null");
                throw new SecurityKeyException("rsa encrypt error", 1000);
            }
            ProtocolPackage protocolPackage = new ProtocolPackage(headerName, result.keyVersion, 7, operateData);
            byte[] data = protocolPackage.getbytes();
            long endTime = System.currentTimeMillis() - beginTime;
            SecurityLog.info("SecurityKey", this.cipher, "rsaEncrypt consume time: " + endTime);
            return data;
        } while (true);
    }

    /**
     * No input checks here; callers run `checkAesInput` first. The last AES time is recorded only
     * on success and drives the 20 ms spacing in `checkAesInput` and `aesDecrypt`.
     * `encryptionType` becomes the package type.
     */
    private byte[] aesEncryptWithMode(byte[] aesSrcData, int mode, int encryptionType) throws SecurityKeyException {
        long beginTime = System.currentTimeMillis();
        String headerName = this.buildHeaderName(mode);
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().encryptAes(mode, aesSrcData);
            boolean needRetry = this.shouldRetry(21312, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "aesEncrypt result is null");
                throw new SecurityKeyException("aes encrypt error", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                SecurityLog.error("SecurityKey", this.cipher, "aesEncrypt error: " + errorNo);
                throw new SecurityKeyException("aes encrypt error", errorNo);
            }
            byte[] operateData = result.data;
            if (operateData == null) {
                SecurityLog.error("SecurityKey", this.cipher, "aesEncrypt operateData is null ");
                throw new SecurityKeyException("aes encrypt error", 1000);
            }
            ProtocolPackage protocolPackage = new ProtocolPackage(headerName, result.keyVersion, encryptionType, operateData);
            byte[] data = protocolPackage.getbytes();
            SecurityLog.info("SecurityKey", this.cipher, "aesEncrypt consume time: " + (System.currentTimeMillis() - beginTime));
            this.cipher.setLastAesTime(System.currentTimeMillis());
            return data;
        } while (true);
    }

    /**
     * The method is static and synchronized, so concurrent first calls for one package receive the
     * same object.
     */
    private static synchronized PlatformCipher obtainInstance(Context context) {
        PlatformCipher store = null;
        if (context == null) {
            SecurityLog.globalError("SecurityKey", "getInstance context inputed is null");
            return null;
        }
        boolean isSystemPackage = PlatformCipher.isAndroidSystemPackage(context);
        if (isSystemPackage) {
            SecurityLog.globalError("SecurityKey", "getInstance moduleName inputed is null");
            return null;
        }
        String moduleName = null;
        boolean isAndroidSystem = PlatformCipher.isAndroidSystemPackage(context);
        if (!isAndroidSystem) {
            moduleName = context.getPackageName();
        }
        // Here the module name is the context's package name; an empty one is rejected.
        if (moduleName == null || TextUtils.isEmpty(moduleName)) {
            SecurityLog.globalError("SecurityKey", "getInstance package name is null or empty");
            return null;
        }
        if (instances.containsKey(moduleName)) {
            store = (PlatformCipher)instances.get(moduleName);
        } else {
            // The object is cached before its first sync, so a failed sync still leaves a cached
            // instance with `initialized` false, and `ensureKeyReady` runs the full sync again on
            // first use.
            store = new PlatformCipher(context);
            instances.put(moduleName, store);
            try {
                store.syncDeviceInfo(true);
                store.initialized = true;
            } catch (Exception e) {
                SecurityLog.exception("SecurityKey", "PlatformCipher init fail,Error: " + e.getMessage(), e);
            }
        }
        return store;
    }

    /**
     * A fast signature is the Base64 text of the input encrypted with the AES path and packaged as
     * type 17; `signatureVerifyFast` recomputes it and compares. The 200 KiB check applies to the
     * raw bytes, while the engine receives the longer Base64 text. After a switchable TEE error
     * and a successful switch, the whole step, including `checkAesInput`, runs once more in soft
     * mode.
     */
    @Override
    public byte[] signFast(byte[] aesSrcData) throws SecurityKeyException {
        byte[] mBase64Encoded = null;
        try {
            this.checkAesInput(aesSrcData);
            mBase64Encoded = this.fastSignImpl(Base64Utils.encodeToString(aesSrcData).getBytes(), this.cipher.getRealCipherMode(), 21321);
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "Aes Encrypt Auto Switch to Soft Mode");
                this.checkAesInput(aesSrcData);
                mBase64Encoded = this.fastSignImpl(Base64Utils.encodeToString(aesSrcData).getBytes(), this.cipher.getRealCipherMode(), 21321);
            } else {
                throw e;
            }
        }
        return mBase64Encoded;
    }

    /**
     * Returns null, without throwing, when the platform class has no `exportKey(int)`. It needs
     * key type 1 ready and real TEE mode, else code 101.
     */
    @Override
    public byte[] exportKey(int keyType) throws SecurityKeyException {
        long beginTime = System.currentTimeMillis();
        boolean exportKeyReflectOK = PlatformCipher.hasExportKeyMethod();
        if (!exportKeyReflectOK) {
            SecurityLog.error("SecurityKey", this.cipher, "exportKey interface not exist");
            return null;
        }
        if (!this.ensureKeyReady(1)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available while e");
            throw new SecurityKeyException("not available!", 101);
        }
        if (this.cipher.getRealCipherMode() != 2) {
            SecurityLog.error("SecurityKey", this.cipher, "Not support key exported");
            throw new SecurityKeyException("not available!", 101);
        }
        int retryTimes = 0;
        byte[] encryptData = null;
        do {
            CipherResult result = this.cipher.getEngine().exportKey(this.cipher.getRealCipherMode(), keyType);
            boolean needRetry = this.shouldRetry(21319, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "exportKey result is null");
                throw new SecurityKeyException("security storage read error", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                SecurityLog.error("SecurityKey", this.cipher, "exportKey error: " + errorNo);
                // Engine errors -26 and -16 leave the loop with `encryptData` still null, so the
                // method returns null instead of throwing.
                if (errorNo == -26 || errorNo == -16) break;
                throw new SecurityKeyException("security storage read error", errorNo);
            }
            encryptData = result.data;
            if (encryptData != null) break;
            SecurityLog.error("SecurityKey", this.cipher, "exportKey operateData is null");
            throw new SecurityKeyException("security storage read error", 1000);
        } while (true);
        SecurityLog.debug("SecurityKey", this.cipher, "exportKey consume time: " + (System.currentTimeMillis() - beginTime));
        return encryptData;
    }

    /**
     * The reflection lookup runs on every call; any exception, such as a missing class or method,
     * yields false.
     */
    private static boolean hasExportKeyMethod() {
        try {
            Class aClass = Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            Method method = aClass.getDeclaredMethod("exportKey", Integer.TYPE);
            method.setAccessible(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty string returns false; decoded bytes that are null or shorter than 32 fail with 103.
     * The key goes to the engine in mode 2 for key types 7. An engine error clears the keys before
     * throwing. On success a full sync reloads ids and versions; if that sync throws, the
     * exception propagates although the engine accepted the key.
     */
    @Override
    public boolean storeKey(String keyBase64) throws SecurityKeyException {
        if (TextUtils.isEmpty(keyBase64)) {
            return false;
        }
        byte[] keyBytes = KeyCodec.decode(keyBase64);
        if (keyBytes == null || keyBytes.length < 32) {
            SecurityLog.error("SecurityKey", this.cipher, "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        }
        long curTime = System.currentTimeMillis();
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().updateKey(2, this.keyType, keyBytes);
            boolean needRetry = this.shouldRetry(21311, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "updateKeyV2 return null");
                throw new SecurityKeyException("update key fail", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                SecurityLog.error("SecurityKey", this.cipher, "updateKeyV2 error: " + errorNo);
                this.cipher.resetKeys();
                throw new SecurityKeyException("update key fail", errorNo);
            }
            this.syncDeviceInfo(true);
            SecurityLog.info("SecurityKey", this.cipher, "Save Key consume time: " + (System.currentTimeMillis() - curTime));
            return true;
        } while (true);
    }

    @Override
    public byte[] getProtocolHeader(int type) throws SecurityKeyException {
        int tmpKeyType = 0;
        // Types 6 and 10 use key type 2, and types 5, 15 and 17 use key type 1. Any other type
        // uses 0, so its version comes from `getKeyVersion(0)`.
        switch (type) {
            case 6:
            case 10: {
                tmpKeyType = 2;
                break;
            }
            case 5: {
                tmpKeyType = 1;
                break;
            }
            // These two cases end the switch, so no break is needed.
            case 15:
            case 17: {
                tmpKeyType = 1;
            }
        }
        // The version lookup can switch the object to soft mode. The header carries the package
        // name rather than the header name, and no payload.
        int keyVersion = this.getKeyVersion(tmpKeyType);
        ProtocolPackage protocolPackage = new ProtocolPackage(this.cipher.getPackageName(), keyVersion, type, null);
        byte[] data = protocolPackage.getHeaderbytes();
        return data;
    }

    /**
     * Packages use type 5, the only type `aesDecrypt` accepts. The soft retry repeats
     * `checkAesInput`, so the 20 ms spacing holds for it too.
     */
    @Override
    public byte[] aesEncrypt(byte[] aesSrcData) throws SecurityKeyException {
        byte[] mBase64Encoded = null;
        try {
            this.checkAesInput(aesSrcData);
            mBase64Encoded = this.aesEncryptWithMode(aesSrcData, this.cipher.getRealCipherMode(), 5);
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "Aes Encrypt Auto Switch to Soft Mode");
                this.checkAesInput(aesSrcData);
                mBase64Encoded = this.aesEncryptWithMode(aesSrcData, this.cipher.getRealCipherMode(), 5);
            } else {
                throw e;
            }
        }
        return mBase64Encoded;
    }

    @Override
    public boolean isAutoUpdateKey() {
        return this.autoUpdateKey;
    }

    /**
     * Uses the current real mode; after a switch the second attempt runs in the new soft real
     * mode. Errors that do not qualify for switching are rethrown unchanged.
     */
    @Override
    public byte[] rsaEncrypt(byte[] rsaSrcData) throws SecurityKeyException {
        byte[] data = null;
        try {
            data = this.rsaEncryptWithMode(rsaSrcData, this.cipher.getRealCipherMode());
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "rsa Encrypt Auto Switch to Soft Mode");
                data = this.rsaEncryptWithMode(rsaSrcData, this.cipher.getRealCipherMode());
            } else {
                throw e;
            }
        }
        return data;
    }

    /**
     * Requested mode 1 runs TEE only if an earlier TEE query returned a server key id. The
     * requested and real modes are stored before the sync, so a sync exception leaves them
     * changed.
     */
    @Override
    public boolean setCipherMode(int mode) throws SecurityKeyException {
        SecurityLog.info("SecurityKey", this.cipher, "switch mode of cipher to " + mode);
        this.cipher.setCipherMode(mode);
        if (mode == 1) {
            this.cipher.setRealCipherMode(this.isTeeSupported() ? 2 : 3);
        } else {
            this.cipher.setRealCipherMode(mode);
        }
        return this.syncDeviceInfo(false);
    }

    /**
     * Both paths throw: 602 for an empty url, 1000 otherwise, so it never returns.
     */
    @Override
    public boolean updateKeyFromUrl(String url4GET) throws SecurityKeyException {
        if (TextUtils.isEmpty(url4GET)) {
            SecurityLog.globalError("SecurityKey", "updateKeyFromBusinessServer url4GET is empty");
            throw new SecurityKeyException("Invalied url", 602);
        }
        throw new SecurityKeyException("update key fail, device is not supported tee for GDPR", 1000);
    }

    /**
     * Recomputes the fast signature of `source` with action 21322 and compares only the cipher
     * data of the two packages with `Arrays.equals`; header and key version are not compared. A
     * mismatch returns false rather than throwing.
     */
    @Override
    public boolean signatureVerifyFast(byte[] source, byte[] signature) throws SecurityKeyException {
        byte[] Base64Encoded = null;
        byte[] signatureValue = null;
        try {
            this.checkAesInput(source);
            Base64Encoded = this.fastSignImpl(Base64Utils.encodeToString(source).getBytes(), this.cipher.getRealCipherMode(), 21322);
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "Aes Encrypt Auto Switch to Soft Mode");
                this.checkAesInput(source);
                Base64Encoded = this.fastSignImpl(Base64Utils.encodeToString(source).getBytes(), this.cipher.getRealCipherMode(), 21322);
            } else {
                throw e;
            }
        }
        ProtocolPackage code_protocolPackage = ProtocolPackage.buildProtocolPackage(Base64Encoded);
        signatureValue = ProtocolPackage.buildProtocolPackage(signature).getCipherData();
        return Arrays.equals(code_protocolPackage.getCipherData(), signatureValue);
    }

    /**
     * Signing uses key type 2 and package type 9; `signatureVerify` uses key type 4 and accepts
     * types 9 or 10. Size limit 204800 bytes with code 140.
     */
    private byte[] signWithMode(byte[] src, int mode) throws SecurityKeyException {
        long curTime = System.currentTimeMillis();
        String headerName = this.buildHeaderName(mode);
        if (src == null) {
            SecurityLog.error("SecurityKey", this.cipher, "sign input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (src.length > 204800) {
            SecurityLog.error("SecurityKey", this.cipher, "sign input data length " + src.length + " max length:" + 204800);
            throw new SecurityKeyException("input length > 200k", 140);
        }
        if (!this.ensureKeyReady(2)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available while s");
            throw new SecurityKeyException("not available!", 101);
        }
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().sign(mode, src);
            boolean needRetry = this.shouldRetry(21316, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "sign result is null");
                throw new SecurityKeyException("sk sign error:", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                SecurityLog.error("SecurityKey", this.cipher, "sign error: " + errorNo);
                throw new SecurityKeyException("sk sign error:", errorNo);
            }
            byte[] operateData = result.data;
            if (operateData == null) {
                SecurityLog.error("SecurityKey", this.cipher, "sign operateData is null");
                throw new SecurityKeyException("sk sign error:", 1000);
            }
            ProtocolPackage protocolPackage = new ProtocolPackage(headerName, result.keyVersion, 9, operateData);
            byte[] data = protocolPackage.getbytes();
            SecurityLog.info("SecurityKey", this.cipher, "sign consume time: " + (System.currentTimeMillis() - curTime));
            return data;
        } while (true);
    }

    /**
     * Same flow as `aesEncryptWithMode` but the package type is fixed at 17 and the action code
     * comes from the caller; inside this method `ActionTypes` names that int parameter.
     */
    private byte[] fastSignImpl(byte[] aesSrcData, int mode, int ActionTypes) throws SecurityKeyException {
        long beginTime = System.currentTimeMillis();
        String headerName = this.buildHeaderName(mode);
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().encryptAes(mode, aesSrcData);
            boolean needRetry = this.shouldRetry(ActionTypes, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "signFastImpl result is null");
                throw new SecurityKeyException("aes encrypt error", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                SecurityLog.error("SecurityKey", this.cipher, "signFastImpl error: " + errorNo);
                throw new SecurityKeyException("aes encrypt error", errorNo);
            }
            byte[] operateData = result.data;
            if (operateData == null) {
                SecurityLog.error("SecurityKey", this.cipher, "signFastImpl operateData is null ");
                throw new SecurityKeyException("aes encrypt error", 1000);
            }
            ProtocolPackage protocolPackage = new ProtocolPackage(headerName, result.keyVersion, 17, operateData);
            byte[] data = protocolPackage.getbytes();
            SecurityLog.info("SecurityKey", this.cipher, "signFastImpl consume time: " + (System.currentTimeMillis() - beginTime));
            this.cipher.setLastAesTime(System.currentTimeMillis());
            return data;
        } while (true);
    }

    /**
     * The checks short-circuit: the switch happens only when key types 1, 2 and 4 are all not
     * ready, for example type 1 not ready but type 2 ready means no switch. Any exception from a
     * check also switches.
     */
    @Override
    public int getCurrentMode() {
        try {
            if (this.cipher.getRealCipherMode() == 2 && this.cipher.getCipherMode() == 1 && !this.ensureKeyReady(1) && !this.ensureKeyReady(2) && !this.ensureKeyReady(4)) {
                this.switchToSoftMode();
            }
        } catch (SecurityKeyException e) {
            SecurityLog.errorWithCause("SecurityKey", this.cipher, "isKeyReady Fail. Error: " + e.getMessage(), e);
            this.switchToSoftMode();
        }
        return this.cipher.getRealCipherMode();
    }

    /**
     * Signs in the current real mode, retrying once in soft mode after a switchable TEE error.
     */
    @Override
    public byte[] sign(byte[] src) throws SecurityKeyException {
        byte[] data = null;
        try {
            data = this.signWithMode(src, this.cipher.getRealCipherMode());
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "Sign Auto Switch to Soft Mode");
                data = this.signWithMode(src, this.cipher.getRealCipherMode());
            } else {
                throw e;
            }
        }
        return data;
    }

    /**
     * Checks in order: null (102), key type 2 ready (101), data longer than 256 bytes (131), key
     * version, then package type 6 or 7 (154). The engine gets the package's own cipher mode and
     * key version, not this object's current mode, and there is no soft retry.
     */
    @Override
    public byte[] rsaDecrypt(byte[] src) throws SecurityKeyException {
        long beginTime = System.currentTimeMillis();
        if (src == null) {
            SecurityLog.error("SecurityKey", this.cipher, "rsaDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (!this.ensureKeyReady(2)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available rD");
            throw new SecurityKeyException("not available!", 101);
        }
        ProtocolPackage code_protocolPackage = ProtocolPackage.buildProtocolPackage(src);
        if (code_protocolPackage.getData().length > 256) {
            SecurityLog.error("SecurityKey", this.cipher, "rsaDecrypt input data length:" + code_protocolPackage.getData().length + " max length:" + 256);
            throw new SecurityKeyException("input length > 256", 131);
        }
        this.checkKeyVersion(code_protocolPackage, 2, "rsaDecrypt");
        if (6 != code_protocolPackage.getType() && 7 != code_protocolPackage.getType()) {
            SecurityLog.error("SecurityKey", this.cipher, "rsaDecrypt decrypt type " + code_protocolPackage.getType() + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().decryptRsa(code_protocolPackage.getCipherMode(), code_protocolPackage.getKeyVersion(), code_protocolPackage.getData());
            boolean needRetry = this.shouldRetry(21315, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "rsaDecrypt result is null");
                throw new SecurityKeyException("rsa decrypt error", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                this.logCipherError(result, code_protocolPackage, 2, "rsaDecrypt");
                throw new SecurityKeyException("rsa decrypt error", errorNo);
            }
            byte[] operateData = result.data;
            if (operateData == null) {
                SecurityLog.error("SecurityKey", this.cipher, "rsaDecrypt operateData is null");
                throw new SecurityKeyException("rsa decrypt error", 1000);
            }
            SecurityLog.info("SecurityKey", this.cipher, "rsaDecrypt consume time: " + (System.currentTimeMillis() - beginTime));
            return operateData;
        } while (true);
    }

    /**
     * A JSON "cipherMode" overrides the current real mode; a parse error or a missing key keeps
     * the current mode, since `getInt` throws `JSONException` for both. The fallback always uses
     * mode 3, and the switch decision depends on the real mode, not the requested one.
     */
    @Override
    public byte[] rsaEncryptWithParams(byte[] rsaSrcData, String params) throws SecurityKeyException {
        int mode = this.cipher.getRealCipherMode();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
            mode = jsonObject.getInt("cipherMode");
        } catch (JSONException e) {
            SecurityLog.exception("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte[] data = null;
        try {
            data = this.rsaEncryptWithMode(rsaSrcData, mode);
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "rsa Encrypt Auto Switch to Soft Mode");
                data = this.rsaEncryptWithMode(rsaSrcData, 3);
            } else {
                throw e;
            }
        }
        return data;
    }

    /**
     * Same 20 ms spacing as `checkAesInput`. The size limit of 204816 bytes is 16 more than the
     * encrypt limit and fails with 121; only package type 5 is accepted. The engine gets the
     * package's own cipher mode and key version, and the last AES time is updated only on success.
     */
    @Override
    public byte[] aesDecrypt(byte[] src) throws SecurityKeyException {
        long beginTime = System.currentTimeMillis();
        if (src == null) {
            SecurityLog.error("SecurityKey", this.cipher, "aesDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (!this.ensureKeyReady(1)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available while aD");
            throw new SecurityKeyException("not available!", 101);
        }
        if (beginTime > this.cipher.getLastAesTime() && beginTime - this.cipher.getLastAesTime() < 20L) {
            try {
                Thread.sleep(20L - (beginTime - this.cipher.getLastAesTime()));
            } catch (InterruptedException e) {
                SecurityLog.exception("SecurityKey", "Error: " + e.getMessage(), e);
            }
        }
        ProtocolPackage code_protocolPackage = ProtocolPackage.buildProtocolPackage(src);
        if (code_protocolPackage.getData().length > 204816) {
            SecurityLog.error("SecurityKey", this.cipher, "aesDecrypt input data length " + code_protocolPackage.getData().length + " max length:" + 204816);
            throw new SecurityKeyException("input length > 200k + 16", 121);
        }
        this.checkKeyVersion(code_protocolPackage, 1, "aesDecrypt");
        if (5 != code_protocolPackage.getType()) {
            SecurityLog.error("SecurityKey", this.cipher, "aesDecrypt decrypt type " + code_protocolPackage.getType() + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().decryptAes(code_protocolPackage.getCipherMode(), code_protocolPackage.getKeyVersion(), code_protocolPackage.getData());
            boolean needRetry = this.shouldRetry(21313, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "aesDecrypt result is null");
                throw new SecurityKeyException("aes decrypt error", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                this.logCipherError(result, code_protocolPackage, 1, "aesDecrypt");
                throw new SecurityKeyException("aes decrypt error", errorNo);
            }
            byte[] operateData = result.data;
            if (operateData == null) {
                SecurityLog.error("SecurityKey", this.cipher, "aesDecrypt operateData is null");
                throw new SecurityKeyException("aes decrypt error", 1000);
            }
            SecurityLog.info("SecurityKey", this.cipher, "aesDecrypt consume time: " + (System.currentTimeMillis() - beginTime));
            this.cipher.setLastAesTime(System.currentTimeMillis());
            return operateData;
        } while (true);
    }

    /**
     * Input checks run once before parsing; both JSON keys are optional. A package made with a
     * non-default "encryptionType" is not accepted by `aesDecrypt`, which requires type 5. The
     * soft fallback does not repeat `checkAesInput`.
     */
    @Override
    public byte[] aesEncryptWithParams(byte[] aesSrcData, String params) throws SecurityKeyException {
        this.checkAesInput(aesSrcData);
        int mode = this.cipher.getRealCipherMode();
        JSONObject jsonObject = null;
        int encryptionType = 5;
        try {
            jsonObject = new JSONObject(params);
            if (jsonObject.has("cipherMode")) {
                mode = jsonObject.getInt("cipherMode");
            }
            if (jsonObject.has("encryptionType")) {
                encryptionType = jsonObject.getInt("encryptionType");
            }
        } catch (JSONException e) {
            SecurityLog.exception("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte[] data = null;
        try {
            data = this.aesEncryptWithMode(aesSrcData, mode, encryptionType);
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "Aes Encrypt Auto Switch to Soft Mode");
                data = this.aesEncryptWithMode(aesSrcData, 3, encryptionType);
            } else {
                throw e;
            }
        }
        return data;
    }

    /**
     * Same mode handling as `rsaEncryptWithParams`: JSON "cipherMode" if parsable, otherwise
     * current real mode, and mode 3 on fallback.
     */
    @Override
    public byte[] signWithParams(byte[] aesSrcData, String params) throws SecurityKeyException {
        int mode = this.cipher.getRealCipherMode();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
            mode = jsonObject.getInt("cipherMode");
        } catch (JSONException e) {
            SecurityLog.exception("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte[] data = null;
        try {
            data = this.signWithMode(aesSrcData, mode);
        } catch (SecurityKeyException e) {
            if (this.shouldSwitchToSoft(e.getErrorCode()) && this.switchToSoftMode()) {
                SecurityLog.warn("SecurityKey", this.cipher, "Sign Auto Switch to Soft Mode");
                data = this.signWithMode(aesSrcData, 3);
            } else {
                throw e;
            }
        }
        return data;
    }

    /**
     * Built for key types 7, the value set in the constructor.
     */
    @Override
    public String getUpdateKeyParams() {
        return this.buildKeyUpdateParams(this.keyType);
    }

    // Builds the url-encoded query for a key update request, or null when a required value is missing.
    private String buildKeyUpdateParams(int keyType) {
        // Needs non-empty unique id, key token and app sign hash and a key type from 1 to 7; the
        // region is not checked. Keys follow `HashMap` order, so the parameter order is
        // unspecified.
        if (!TextUtils.isEmpty(this.cipher.getUniqueId()) && !TextUtils.isEmpty(this.cipher.getKeyToken()) && keyType > 0 && keyType <= 7 && !TextUtils.isEmpty(this.cipher.getAppSignHash())) {
            HashMap params = new HashMap();
            params.put("uid", this.cipher.getUniqueId());
            params.put("kt", this.cipher.getKeyToken());
            params.put("ktp", String.valueOf(keyType));
            params.put("pkh", this.cipher.getAppSignHash());
            params.put("cc", CipherUtils.getRegion(this.cipher.getContext()));
            StringBuffer query = new StringBuffer();
            try {
                for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                    query.append((String) entry.getKey());
                    query.append("=");
                    query.append(URLEncoder.encode((String) entry.getValue(), "utf-8"));
                    query.append("&");
                }
                // Drops the trailing "&"; the map always has five entries here, so the buffer is
                // never empty, giving text such as "uid=...&kt=...&ktp=7".
                query.deleteCharAt(query.length() - 1);
                return query.toString();
            } catch (Exception e) {
                SecurityLog.errorWithCause("SecurityKey", this.cipher, "Build request data Error: " + e.getMessage(), e);
                return null;
            }
        }
        // Logs which values were present so a null return can be traced.
        SecurityLog.error("SecurityKey", this.cipher, "Request(update key) params: id=" + this.cipher.getId() + ";packageName=" + this.cipher.getPackageName() + ";keyType=" + keyType + ";appSignHash=" + this.cipher.getAppSignHash());
        return null;
    }

    /**
     * Returns the value passed in, not a success flag.
     */
    @Override
    public boolean setAutoUpdateKey(boolean enabled) {
        SecurityLog.info("SecurityKey", this.cipher, "setAutoUpdateKey  " + enabled);
        this.autoUpdateKey = enabled;
        return enabled;
    }

    /**
     * The token is the package name stored at construction.
     */
    @Override
    public String getToken() {
        return this.cipher.getPackageName();
    }

    /**
     * Works only when the requested mode is auto. Real mode is set to soft before the soft-only
     * sync, so it stays soft even when that sync fails and false is returned.
     */
    private boolean switchToSoftMode() {
        SecurityLog.info("SecurityKey", this.cipher, "PlatformCipher internal switch mode of cipher to 3");
        if (this.cipher.getCipherMode() != 1) {
            SecurityLog.error("SecurityKey", this.cipher, "Current mode is not auto");
            return false;
        }
        this.cipher.setRealCipherMode(3);
        try {
            return this.syncDeviceInfo(false);
        } catch (SecurityKeyException e) {
            SecurityLog.exception("SecurityKey", "Error: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Checks in order: null (102), source over 204800 bytes (141), key type 4 ready (101),
     * signature data exactly 256 bytes (142), key version, then type 9 or 10 (154). Success
     * returns true; every failure throws, so false is never returned.
     */
    @Override
    public boolean signatureVerify(byte[] src, byte[] signature) throws SecurityKeyException {
        long curTime = System.currentTimeMillis();
        if (src == null || signature == null) {
            SecurityLog.error("SecurityKey", this.cipher, "signatureVerify input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (src.length > 204800) {
            SecurityLog.error("SecurityKey", this.cipher, "signatureVerify input data length " + src.length + " max length:" + 204800);
            throw new SecurityKeyException("input length > 200k", 141);
        }
        if (!this.ensureKeyReady(4)) {
            SecurityLog.error("SecurityKey", this.cipher, "security key cipher is not available while v");
            throw new SecurityKeyException("not available!", 101);
        }
        ProtocolPackage code_protocolPackage = ProtocolPackage.buildProtocolPackage(signature);
        if (code_protocolPackage.getData().length != 256) {
            SecurityLog.error("SecurityKey", this.cipher, "signatureVerify length: " + code_protocolPackage.getData().length + " must equals " + 256);
            throw new SecurityKeyException("sign length != 256", 142);
        }
        this.checkKeyVersion(code_protocolPackage, 4, "signatureVerify");
        if (10 != code_protocolPackage.getType() && 9 != code_protocolPackage.getType()) {
            SecurityLog.error("SecurityKey", this.cipher, "signatureVerify decrypt type " + code_protocolPackage.getType() + "is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }
        // Source and signature data go to the engine as one buffer, source first; for example a
        // 100-byte source gives a 356-byte buffer.
        byte[] srcOrigin = new byte[src.length + code_protocolPackage.getData().length];
        System.arraycopy(src, 0, srcOrigin, 0, src.length);
        System.arraycopy(code_protocolPackage.getData(), 0, srcOrigin, src.length, code_protocolPackage.getData().length);
        int retryTimes = 0;
        do {
            CipherResult result = this.cipher.getEngine().verify(code_protocolPackage.getCipherMode(), code_protocolPackage.getKeyVersion(), srcOrigin);
            boolean needRetry = this.shouldRetry(21317, ++retryTimes, result);
            if (needRetry) continue;
            if (result == null) {
                SecurityLog.error("SecurityKey", this.cipher, "signatureVerify result is null");
                throw new SecurityKeyException("unknown error!", 1000);
            }
            int errorNo = result.errorCode;
            if (errorNo != 0) {
                this.logCipherError(result, code_protocolPackage, 4, "signatureVerify");
                throw new SecurityKeyException("sign verify error ", errorNo);
            }
            SecurityLog.info("SecurityKey", this.cipher, "signatureVerify consume time: " + (System.currentTimeMillis() - curTime));
            return true;
        } while (true);
    }

}
