package com.vivo.seckeysdk;

import cipher.platform.PlatformCipher;
import cipher.platform.SecurityCipher;

import common.ActionTypes;
import common.DeviceUtils;
import common.KeyCipher;
import common.KeyCodec;
import common.MapCodec;
import security.Base64Utils;
import util.SecurityLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.utils.ProtocolPackage;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SDKCipherNative;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.seckeysdk.utils.SecurityKeyImpl;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SecurityKeyCipher.
 * <p>
 * This class provide basic method for SecurityKey
 */
public class SecurityKeyCipher {
    public static final String SDK_VERSION = "seckeysdk-GDPR-V3.1.6-a820cf4";

    /**
     * sign data size
     */
    public static final int SIGN_DATA_SIZE = 256;
    /**
     * Largest RSA plaintext: 256 bytes minus the 11 bytes of padding overhead.
     */
    public static final int RSA_ENCRYPT_DATA_SIZE_MAX = 256 - 11;
    public static final int RSA_DECRYPT_DATA_SIZE_MAX = 256;
    public static final int AES_ENCRYPT_DATA_SIZE_MAX = 200 * 1024;

    /**
     * key version 1
     */
    public static final int KEY_VERSION_1 = 0x01;

    /**
     * key version 2
     */
    public static final int KEY_VERSION_2 = 0x02;

    /**
     * current private key version max number
     */
    public static final int KEY_VERSION_MAX = KEY_VERSION_2;

    /**
     * key type
     */
    public static final int KEY_TYPE_EK = 1;
    /**
     * Largest AES input to decrypt: the 200 KiB plaintext limit plus 16 bytes.
     */
    public static final int AES_DECRYPT_DATA_SIZE_MAX = 200 * 1024 + 16;
    public static final int SIGN_SIGNED_DATA_SIZE_MAX = 200 * 1024;
    public static final int SIGN_VERIFY_DATA_SIZE_MAX = 200 * 1024;
    /**
     * key type
     */
    public static final int KEY_TYPE_SK = 2;
    /**
     * key type
     */
    public static final int KEY_TYPE_VK = 4;
    public static final int SECURITY_DATA_SIZE_MAX = 2 * 1024;
    public static final int HTTP_RSA_SIGN = 2; //sign
    /**
     * Data Struct Type
     */
    public static final int PKGTYPE_AES_ENCRYPT = 0x05;
    public static final int PKGTYPE_FAST_SIGN_SIGNED = 0x11;
    public static final int PKGTYPE_FIXED_AES_ENCRYPT = 0x10;
    public static final int PKGTYPE_FAST_VERIFY = 0x0f;
    public static final int PKGTYPE_RSA_ENCRYPT = 0x06;
    public static final int PKGTYPE_SIGN_SIGNED = 0x0a;
    /**
     * base64 flag
     */
    public static final int BASE64_FLAG = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;
    /**
     * http data struct
     */
    public static final int HTTP_AES_ENCRYPT = 1; //encrypt
    /**
     * http data struct
     */
    public static final int HTTP_SIGN_ENCRYPT = 3; //sign and encrypt
    /**
     * sk mode
     */
    public static final int SK_MODE_TEE = 2;
    /**
     * sk mode
     */
    public static final int SK_MODE_SDK = 4;
    /**
     * allow data struct and crypt algorith switch automatically
     */
    public static final int SK_MODE_AUTO = 1;
    /**
     * always use local secret key
     */
    public static final int SK_MODE_SOFT = 3;
    /**
     * fixed key
     */
    public static final int SK_MODE_FIXED = 6;
    /**
     * unkown secret key mode
     */
    public static final int SK_MODE_UNKOWN = 7;
    /**
     * http data struct
     */
    public static final int HTTP_FAST_SIGN = 4; //sign
    /**
     * http data struct
     */
    public static final int HTTP_FAST_SIGN_ENCRYPT = 5; //sign and encrypt
    /**
     * Cache of instances, keyed by package name plus protocol string. It is only read and written
     * inside the synchronized getInstance.
     */
    protected static volatile Map<String, SecurityKeyCipher> ciphers = new HashMap<String, SecurityKeyCipher>();
    protected Context mContext = null;
    /**
     * Cipher Tool
     */
    protected volatile KeyCipher mCipher = null;
    /**
     * sdk cipher, used as fallback of the platform cipher
     */
    protected SecurityKeyImpl mSdkCipher = null;
    /**
     * cipher used Platform
     */
    protected SecurityCipher mPlatformCipher = null;
    /**
     * store expect to use SK_MODE_AUTO / SK_MODE_SDK / SK_MODE_TEE / SK_MODE_SOFT
     */
    protected int mCipherMode = SK_MODE_AUTO;

    /**
     * brief Creat SecurityKeyCipher obj
     *
     * @param c: application context
     */
    protected SecurityKeyCipher(Context c) {
        mContext = c;
        SecurityLog.d("SecurityKey", "Create new securityKeyCipher. version: "
                + SDK_VERSION);
    }

    /***
     * check mode valid
     * @param mode to check
     * @return ture if mode valid
     */
    private boolean checkModeValid(int mode) {
        // Only modes 1 to 4 (AUTO, TEE, SOFT, SDK) pass. FIXED (6) and UNKOWN (7) are rejected
        // with code 103 by setCipherMode.
        if (mode <= 0 || mode > SK_MODE_SDK) {
            return false;
        }
        return true;
    }

    /**
     * api to get an SecurityKeyCipher instance:
     */
    public static synchronized SecurityKeyCipher getInstance(Context context,
            String securityLevelProtocol) {
        if (context == null) {
            SecurityLog.warn("SecurityKey", "getInstance context inputed is null");
            return null;
        }
        // The application context is cached so the stored instance does not hold an Activity.
        context = context.getApplicationContext();
        String intanceKey = context.getPackageName();
        if (intanceKey == null) {
            SecurityLog.warn("SecurityKey", "getPackageName return null");
            return null;
        }

        SecurityLog.setLogTag(intanceKey);

        // Each package name plus protocol string gets its own cached instance. Without a protocol,
        // the key is the package name alone.
        if (!TextUtils.isEmpty(securityLevelProtocol)) {
            intanceKey += securityLevelProtocol;
        }

        // A cached instance is returned as is, so a later call never reapplies a protocol's mode
        // or config.
        if (ciphers.containsKey(intanceKey)) {
            return ciphers.get(intanceKey);
        }

        SecurityKeyCipher cipher = new SecurityKeyCipher(context);
        int clientCipherMode = SK_MODE_AUTO;
        if (!TextUtils.isEmpty(securityLevelProtocol)) {
            int cipherMode = SK_MODE_UNKOWN;
            int protectionThreadMode = -1;
            int securityModeFromJson = -1;
            String useSecMode = null;
            try {
                DeviceUtils utils = DeviceUtils.load(context, securityLevelProtocol);
                clientCipherMode = utils.getCipherMode();
                cipherMode = clientCipherMode;
                useSecMode = utils.getSecurityModeName();
                byte[] protocolConfigs = utils.getProtocolConfigBytes();
                // protectionThreadMode and securityMode are optional JSON ints. Bad JSON is only
                // logged, and both keep -1.
                if (protocolConfigs != null && protocolConfigs.length > 0) {
                    String confStr = new String(protocolConfigs);
                    try {
                        JSONObject protoJson = new JSONObject(confStr);
                        if (protoJson.has("protectionThreadMode")) {
                            protectionThreadMode = protoJson.getInt("protectionThreadMode");
                        }
                        if (protoJson.has("securityMode")) {
                            securityModeFromJson = protoJson.getInt("securityMode");
                        }
                    } catch (JSONException e) {
                        SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
                    }
                }

                SecurityLog.verbose("SecurityKey",
                        "buildProtocolPackageForConstructor cipherMode="
                                + modeToString(cipherMode)
                                + ",useSecurityMode=" + useSecMode
                                + ",protectionThreadModeFrom=" + protectionThreadMode +
                                "(" + DeviceUtils.protectionModeName(protectionThreadMode)
                                + "),securityModeFromJson="
                                + securityModeFromJson);
            } catch (SecurityKeyException e) {
                SecurityLog.e("SecurityKey",
                        "securityLevelProtocol error! msg=" + e.getMessage(), e);
                return null;
            }

            // A protection mode that the user already set through setCurrentProtectionMode takes
            // precedence over the protocol's value.
            if (protectionThreadMode != -1 &&
                    SDKCipherConfig.userConfigs.get("setCurrentProtectionMode")
                            == null) {
                SDKCipherConfig.setCurrentProtectionMode(protectionThreadMode);
            }

            SDKCipherConfig.setSecurityMode(useSecMode, securityModeFromJson);
        }

        cipher.mSdkCipher = SecurityKeyImpl.getInstance(context);
        cipher.mPlatformCipher = PlatformCipher.getInstance(context);
        // The platform cipher is preferred when available. The SDK cipher must still exist,
        // because every fallback path uses it.
        if (PlatformCipher.isPlatformAvailable()) {
            SecurityLog.verbose("SecurityKey", "PlatformCipher supported");
            cipher.mCipher = cipher.mPlatformCipher;
        } else {
            SecurityLog.verbose("SecurityKey", "PlatformCipher not supported");
            cipher.mCipher = cipher.mSdkCipher;
        }
        if (cipher.mCipher == null || cipher.mSdkCipher == null) {
            SecurityLog.warn("SecurityKey", "get cipher fail");
            return null;
        }

        // The client token mode is applied only after both engines are in place, because
        // setCipherMode picks between them.
        if (!TextUtils.isEmpty(securityLevelProtocol)) {
            setCipherModeByClientToken(cipher, clientCipherMode);
        }

        // Only fully built instances are cached, so a failed build is tried again on the next
        // call.
        ciphers.put(intanceKey, cipher);

        return cipher;
    }

    /**
     * brief Get KeyCipher for SdkCipher or SecurityKeyImpl
     *
     * @param pp:  protocol
     * @param keyType:  KEY_TYPE_EK / KEY_TYPE_SK / KEY_TYPE_VK
     * @param tag:      API(Debug)
     * @return KeyCipher obj
     */
    private KeyCipher getProperCipher(ProtocolPackage pp, int keyType, String tag)
            throws SecurityKeyException {
        // A package marked TEE must be served by the platform cipher. There is no SDK fallback
        // here, so a missing platform cipher fails with code 1000.
        if (pp.getCipherMode() == SK_MODE_TEE) {
            if (mPlatformCipher == null) {
                SecurityLog.warn("SecurityKey", "mPlatformCipher == null,not " +
                        "Support tee " + tag);
                throw new SecurityKeyException("init failed!", 1000);
            } else {
                return mPlatformCipher;
            }
        }
        // A package whose key version is newer than the platform cipher holds for this key type
        // goes to the SDK cipher. Once mCipher is already the SDK cipher, every non-TEE package
        // goes there too.
        if (mCipher == mSdkCipher || (mPlatformCipher != null
                && pp.getKeyVersion() > mPlatformCipher.getKeyVersionByte(keyType))) {
            return mSdkCipher;
        } else {
            return mCipher;
        }
    }

    /**
     * brief get key version from getTEEKeyVersion
     *
     * @return TEE key version, 0 without platform cipher
     */
    private int getTEEKeyVersion(int keyType) {
        // Returns 0 when there is no platform cipher, which needUpdateKey treats as a missing key.
        return null == mPlatformCipher ? 0 : mPlatformCipher.getServerKeyVersionByte(keyType);
    }

    /**
     * check whether mCipher is SecurityCipher
     *
     * @return true/false
     */
    private boolean isPlatformCipher(KeyCipher cipher) {
        return cipher instanceof SecurityCipher;
    }

    /**
     * brief whether use Soft Mode
     *
     * @param data: which need check
     * @return true if soft mode,otherwize false;
     */
    private boolean isSoftMode(byte[] data) {
        ProtocolPackage pp;
        try {
            pp = ProtocolPackage.buildProtocolPackage(data);
        } catch (SecurityKeyException e) {
            SecurityLog.e("SecurityKey", "Build Package fail. Error: "
                    + e.getMessage(), e);
            return false;
        }
        int mode = pp.getCipherMode();
        // Both SOFT and SDK packages count as soft. A header that cannot be parsed counts as not
        // soft, so no retry happens on that path.
        if (SK_MODE_SOFT == mode || SK_MODE_SDK == mode) {
            return true;
        }
        return false;
    }

    /**
     * brief convert json string to map
     *
     * @param jsonStr:  which need convert
     * @return map convert
     */
    private Map<String, String> json2Map(String jsonStr) {
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            Iterator<?> keys = jobj.keys();
            Map<String, String> mapResult = new HashMap<String, String>();
            while (keys.hasNext()) {
                String keyTmp = (String) keys.next();
                mapResult.put(keyTmp, jobj.getString(keyTmp));
            }
            return mapResult;
        } catch (Exception e) {
            SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            // Any parse error gives an empty map rather than null. Values are read with getString,
            // so nested objects become their JSON text.
            return new HashMap<String, String>();
        }
    }

    /**
     * brief convert map to json string
     *
     * @param map:     which need convert
     * @param bSorted: whether sort the json values
     * @return json str convert
     */
    private String map2Json(Map<String, String> map, boolean bSorted) {
        try {
            List<String> keys = new ArrayList<String>(map.keySet());
            // Sorting the keys makes the signed JSON text stable for the same input, whatever
            // order the map uses.
            if (bSorted) {
                Collections.sort(keys);
            }
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < keys.size(); ++i) {
                String key = keys.get(i);
                jobj.put(key, map.get(key));
            }

            return jobj.toString();
        } catch (JSONException e) {
            SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            // A JSON error gives an empty string, which would then be signed as is.
            return "";
        }
    }

    /**
     * brief convert mode to string, which use in debug
     *
     * @param mode: need convert.
     * @return String mode value
     */
    public static String modeToString(int mode) {
        switch (mode) {
            case SK_MODE_AUTO: {
                return "AUTO";
            }
            case SK_MODE_TEE: {
                return "TEE";
            }
            case SK_MODE_SOFT: {
                return "SOFT";
            }
            case SK_MODE_SDK: {
                return "SDK";
            }
            default:
                SecurityLog.warn("", "unknown mode:" + mode);
                return "Unkown";
        }
    }

    /**
     * notice before do cipher
     */
    private void preWork(byte[] sign) {
        SDKCipherNative.notice();
        // Only AUTO mode with a platform cipher can switch engines. If the platform runs SOFT with
        // key version 1 for key type 1, mCipher is moved to the SDK cipher for this call and every
        // later one.
        if (mCipherMode == SK_MODE_AUTO && isPlatformCipher(mCipher)) {
            if (mCipher.getCurrentMode() == SK_MODE_SOFT && mCipher.getKeyVersion(
                    1) == 1) {
                SecurityLog.i("SecurityKey",
                        "[prework] soft is not secure as sdk. Switch to sdk cipher");
                mCipher = mSdkCipher;
            }
        }
    }

    /**
     * brief: applies the cipher mode of the client token, falling back to SOFT and SDK
     *
     * @param cipher:  cipher to configure
     * @param cipherMode:  cipher mode from the client token
     */
    private static void setCipherModeByClientToken(SecurityKeyCipher cipher, int cipherMode) {
        try {
            cipher.setCipherMode(cipherMode);
            SecurityLog.verbose("SecurityKey",
                    "switch mode of cipher to " + modeToString(cipherMode));
        } catch (SecurityKeyException e) {
            // The fallback chain depends on the requested mode. TEE tries SOFT, then SDK. SOFT and
            // AUTO try SDK only. SDK or any other mode is only logged. No failure is thrown to
            // getInstance.
            if (cipherMode == SK_MODE_TEE) {
                SecurityLog.warn("SecurityKey",
                        "setCipherModeByC failed to TEE, try soft. msg: " + e.getMessage());
                try {
                    cipher.setCipherMode(SK_MODE_SOFT);
                    SecurityLog.verbose("SecurityKey",
                            "switch mode of cipher to SOFT");
                } catch (SecurityKeyException e1) {
                    SecurityLog.warn("SecurityKey",
                            "setCipherModeByC failed to Soft, try sdk. msg: " + e1.getMessage());
                    try {
                        cipher.setCipherMode(SK_MODE_SDK);
                        SecurityLog.verbose("SecurityKey",
                                "switch mode of cipher to SDK");
                    } catch (SecurityKeyException e2) {
                        SecurityLog.e("SecurityKey",
                                "setCipherModeByC failed to SDK", e2);
                    }
                }
            } else if (cipherMode == SK_MODE_SOFT || cipherMode == SK_MODE_AUTO) {
                SecurityLog.warn("SecurityKey",
                        "setCipherModeByC failed to " + cipherMode + ", try SDK. msg: "
                                + e.getMessage());
                try {
                    cipher.setCipherMode(SK_MODE_SDK);
                    SecurityLog.verbose("SecurityKey",
                            "switch mode of cipher to SDK");
                } catch (SecurityKeyException e2) {
                    SecurityLog.e("SecurityKey",
                            "setCipherModeByC failed to SDK", e2);
                }
            } else {
                SecurityLog.e("SecurityKey",
                        "setCipherModeByC failed to " + cipherMode, e);
            }
        }
    }

    /**
     * brief generate a SHA-256 message digest as a string
     *
     * @param data: which the digest generated from
     * @return String:    the digest
     */
    public static String sha256(byte[] data) {
        // Returns the SHA-256 digest as a string, as produced by Base64Utils.hash.
        return Base64Utils.hash(data);
    }

    /**
     * brief convert map to secure byte array of
     *
     * @param map:     target map need convert to char sequence.
     * @param mode:    determines the method to convert.
     * @param bSorted: determines sorting of key of the Map
     * @return byte array
     */
    private byte[] toSecurityBytesCommon(Map<String, String> map, int mode, boolean bSorted)
            throws SecurityKeyException {
        // Empty or null maps are rejected with code 103.
        if (map == null || map.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        Map<String, String> resultMap;
        if (bSorted) {
            resultMap = toSecurityMapV2(map, mode);
        } else {
            resultMap = toSecurityMap(map, mode);
        }
        // A null or empty secure map (a failed encrypt, or an unknown mode) gives null rather than
        // an exception.
        if (resultMap != null && !resultMap.isEmpty()) {
            try {
                String content = MapCodec.buildQuery(resultMap, false, false);
                return content.getBytes();
            } catch (UnsupportedEncodingException e) {
                SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            }

        }
        return null;
    }

    /**
     * brief convert map to secure map
     *
     * @param map:     target map need convert to char sequence.
     * @param mode:    determines the method to convert.
     * @param bSorted: determines sorting of key of the Map
     * @return secure byte array
     */
    private Map<String, String> toSecurityMapCommon(Map<String, String> map, int mode,
            boolean bSorted) throws SecurityKeyException {
        if (map == null || map.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        String content;
        byte[] sign, cipher;
        Map<String, String> newMap;
        try {
            switch (mode) {
                // The signed text is the normalized query. The original map is returned with
                // jvq_sign added, and the signature is left out when it is empty.
                case HTTP_RSA_SIGN: {
                    content = MapCodec.buildQuery(MapCodec.normalize(map), true, false);
                    newMap = new HashMap<String, String>(map);
                    sign = sign(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0) {
                        newMap.put("jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG));
                    }
                    return newMap;
                }
                case HTTP_AES_ENCRYPT: {
                    // Encrypt-only modes replace all parameters with the single jvq_param value.
                    content = MapCodec.buildQuery(map, false, bSorted);
                    cipher = aesEncrypt(content.getBytes("utf-8"));
                    if (cipher != null && cipher.length != 0) {
                        newMap = new HashMap<String, String>();
                        newMap.put("jvq_param",
                                Base64.encodeToString(cipher, BASE64_FLAG));
                        return newMap;
                    } else {
                        return null;
                    }
                }
                case HTTP_SIGN_ENCRYPT: {
                    // The signature always covers the unsorted normalized query. Only the
                    // encrypted copy follows bSorted, so the server must verify against the
                    // decrypted parameters in their unsorted normalized form.
                    map = MapCodec.normalize(map);
                    content = MapCodec.buildQuery(map, true, false);
                    sign = sign(content.getBytes("utf-8"));
                    content = MapCodec.buildQuery(map, true, bSorted);
                    cipher = aesEncrypt(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0 && cipher != null && cipher.length != 0) {
                        newMap = new HashMap<String, String>();
                        newMap.put("jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG));
                        newMap.put("jvq_param",
                                Base64.encodeToString(cipher, BASE64_FLAG));
                        return newMap;
                    } else {
                        return null;
                    }
                }
                case HTTP_FAST_SIGN: {
                    content = MapCodec.buildQuery(MapCodec.normalize(map), true, false);
                    newMap = new HashMap<String, String>(map);
                    sign = signFast(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0) {
                        newMap.put("jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG));
                    }
                    return newMap;
                }
                case HTTP_FAST_SIGN_ENCRYPT: {
                    map = MapCodec.normalize(map);
                    content = MapCodec.buildQuery(map, true, false);
                    sign = signFast(content.getBytes("utf-8"));
                    content = MapCodec.buildQuery(map, true, bSorted);
                    cipher = aesEncrypt(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0 && cipher != null && cipher.length != 0) {
                        newMap = new HashMap<String, String>();
                        newMap.put("jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG));
                        newMap.put("jvq_param",
                                Base64.encodeToString(cipher, BASE64_FLAG));
                        return newMap;
                    } else {
                        return null;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            SecurityLog.warn("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
        // An unknown mode returns null.
        return null;
    }

    /**
     * brief Convert to secure URL.
     * <p>
     * Convert to secure URL<br>
     * request url will auto encryption;
     *
     * @param url  Target URL need convert to char sequence.
     * @param mode determines the method to convert.
     * @return Convert URL
     */
    private String toSecurityUrlCommon(String url, int mode, boolean bSorted)
            throws SecurityKeyException {
        if (TextUtils.isEmpty(url)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        String baseUrl = null;
        // The base URL is the part before the first "?". A URL with no "?" or nothing before it
        // (such as "?a=1") is rejected with code 103.
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            baseUrl = url.split("[?]")[0];
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new SecurityKeyException("input url is invalid! Not include parameters?", 103);
        }
        Map<String, String> map = MapCodec.parseQuery(url);
        if (map == null || map.size() == 0) {
            throw new SecurityKeyException("invalid request params!", 103);
        }
        String content;
        byte[] sign, cipher;
        try {
            switch (mode) {
                case HTTP_RSA_SIGN: {
                    // Sign-only URLs keep the parameters readable. For example "h?b=2&a=1" becomes
                    // "h?<normalized query>&jvq_sign=<sig>".
                    content = MapCodec.buildQuery(MapCodec.normalize(map), true, false);
                    sign = sign(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0) {
                        String format = "%s?%s&%s=%s";
                        return String.format(format, baseUrl, content,
                                "jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG));
                    } else {
                        return null;
                    }
                }
                case HTTP_AES_ENCRYPT: {
                    content = MapCodec.buildQuery(map, false, bSorted);
                    cipher = aesEncrypt(content.getBytes("utf-8"));
                    if (cipher != null && cipher.length != 0) {
                        String format = "%s?%s=%s";
                        return String.format(format, baseUrl,
                                "jvq_param",
                                Base64.encodeToString(cipher, BASE64_FLAG));
                    } else {
                        return null;
                    }
                }
                case HTTP_SIGN_ENCRYPT: {
                    map = MapCodec.normalize(map);
                    content = MapCodec.buildQuery(map, true, false);
                    sign = sign(content.getBytes("utf-8"));
                    content = MapCodec.buildQuery(map, true, bSorted);
                    cipher = aesEncrypt(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0 && cipher != null && cipher.length != 0) {
                        // Sign-and-encrypt URLs carry only jvq_sign and jvq_param. The original
                        // parameters do not appear in clear.
                        String format = "%s?%s=%s&%s=%s";
                        return String.format(format, baseUrl,
                                "jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG),
                                "jvq_param",
                                Base64.encodeToString(cipher, BASE64_FLAG));
                    } else {
                        return null;
                    }
                }
                case HTTP_FAST_SIGN: {
                    content = MapCodec.buildQuery(MapCodec.normalize(map), true, false);
                    sign = signFast(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0) {
                        String format = "%s?%s&%s=%s";
                        return String.format(format, baseUrl, content,
                                "jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG));
                    } else {
                        return null;
                    }
                }
                case HTTP_FAST_SIGN_ENCRYPT: {
                    map = MapCodec.normalize(map);
                    content = MapCodec.buildQuery(map, true, false);
                    sign = signFast(content.getBytes("utf-8"));
                    content = MapCodec.buildQuery(map, true, bSorted);
                    cipher = aesEncrypt(content.getBytes("utf-8"));
                    if (sign != null && sign.length != 0 && cipher != null && cipher.length != 0) {
                        String format = "%s?%s=%s&%s=%s";
                        return String.format(format, baseUrl,
                                "jvq_sign",
                                Base64.encodeToString(sign, BASE64_FLAG),
                                "jvq_param",
                                Base64.encodeToString(cipher, BASE64_FLAG));
                    } else {
                        return null;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            SecurityLog.warn("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
        return null;
    }

    /**
     * brief AES decrypt byte array.
     * <p>
     * AES decrypt byte array to result.
     *
     * @param encryData : input byte array need to be decrypted.
     * @return result : AES decrypted byte array.
     */
    public byte[] aesDecrypt(byte[] encryData) throws SecurityKeyException {
        byte[] result = null;
        int ecode = 0;
        try {
            preWork(encryData);
            // The package header decides which engine can decrypt it, so one instance can read
            // data made by either engine.
            ProtocolPackage pp = ProtocolPackage.buildProtocolPackage(encryData);
            result = getProperCipher(pp, KEY_TYPE_EK, "aesDecrypt").aesDecrypt(encryData);
        } catch (SecurityKeyException e) {
            // if mCipher is TEE but not sdk, when decrypt failed,
            // why not try with SdkCipher?
            boolean needChangeEngine = e.getErrorCode() != 152 && isSoftMode(encryData);
            // needSwitchSdkCipher is only reached when needChangeEngine is false. When it returns
            // true, it has already pointed mCipher at the SDK cipher.
            if (needChangeEngine || needSwitchSdkCipher(encryData)) {
                try {
                    return mSdkCipher.aesDecrypt(encryData);
                } catch (SecurityKeyException e1) {
                    ecode = e1.getErrorCode();
                    throw e1;
                }
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            // ecode stays 0 on success and on a successful SDK retry, so only a final failure is
            // reported.
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportDecryptError(encryData);
            }
        }
        return result;
    }

    /**
     * brief AES decrypt byte array by fixed key.
     *
     * @param encryData : input byte array need to be decrypted.
     * @return result: byte array to decrypted.
     */
    public byte[] aesDecryptByFixed(byte[] encryData) throws SecurityKeyException {
        byte[] result = null;
        int ecode = 0;
        try {
            SDKCipherNative.notice();
            result = SecurityKeyImpl.decryptFixedAes(encryData);
        } catch (SecurityKeyException e) {
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                ActionTypes.reportDecryptError(encryData);
            }
        }
        return result;
    }

    /**
     * brief AES decrypt base64 format byte array by fixed key
     *
     * @param base64Str : input base64 string byte array need to be decrypted.
     * @return result: byte array to decrypted.
     */
    public byte[] aesDecryptData(String base64Str) throws SecurityKeyException {
        try {
            // Input must be URL-safe Base64 without padding or wraps. A decode failure becomes
            // SecurityKeyException -10.
            return aesDecryptByFixed(Base64.decode(base64Str, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            new String(Base64Utils.transform(base64Str.getBytes()));
            ActionTypes.reportDataError();
            SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -10);
        }
    }

    /**
     * brief AES decrypt base64 format byte array.
     * <p>
     * AES decrypt byte array to result.
     *
     * @param encryStr Input byte array need to be decrypted.
     * @return result : AES decrypted byte array.
     */
    public byte[] aesDecryptString(String encryStr) throws SecurityKeyException {
        try {
            return aesDecrypt(Base64.decode(encryStr, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            new String(Base64Utils.transform(encryStr.getBytes()));
            ActionTypes.reportDataError();
            SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -10);
        }
    }

    /**
     * brief AES encrypt byte array by fixed key.<br>
     * Public interface.
     *
     * @param decryData : input byte array need to be AES encrypted by fixed key.
     * @return result: byte array to encrypted by fixed key.
     */
    public byte[] aesEncryptByFixed(byte[] decryData) throws SecurityKeyException {
        byte[] result = null;
        int ecode = 0;
        try {
            SDKCipherNative.notice();
            // Fixed-key encryption always uses the SDK cipher, whatever the current mode.
            result = mSdkCipher.encryptByFixedKey(decryData);
        } catch (SecurityKeyException e) {
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                ActionTypes.reportError();
            }
        }
        return result;
    }

    /**
     * brief AES encrypt byte array by fixed key to base64 format string
     *
     * @param decryData : input byte array need to be AES encrypted by fixed key.
     * @return result: string to encrypted by fixed key.
     */
    public String aesEncryptData(byte[] decryData) throws SecurityKeyException {
        return Base64.encodeToString(aesEncryptByFixed(decryData), BASE64_FLAG);
    }

    /**
     * brief AES encrypt byte array.<br>
     * Public interface.
     *
     * @param decryData : input byte array need to be AES encrypted.
     * @return result: encrypted byte array.
     */
    public byte[] aesEncrypt(byte[] decryData) throws SecurityKeyException {
        int ecode = 0;
        KeyCipher cipher = null;
        try {
            preWork(null);
            cipher = mCipher;
            return cipher.aesEncrypt(decryData);
        } catch (SecurityKeyException e) {
            // A retry happens in two cases. One is when needSwitchSdkCipher switches mCipher now.
            // The other is when mCipher changed during the call (for example in preWork) and is
            // now the SDK cipher. In both cases mCipher is the engine retried.
            if (needSwitchSdkCipher(null) || (cipher != mCipher && mCipher instanceof SecurityKeyImpl)) {
                return mCipher.aesEncrypt(decryData);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief AES encrypt byte array by key version.
     *
     * @param decryData  input byte array need to be AES encrypted by key version.
     * @param keyVersion use key version
     * @return result: encrypted byte array.
     */
    public byte[] aesEncrypt(byte[] decryData, int keyVersion) throws SecurityKeyException {
        // Encryption with an explicit key version always uses the SDK cipher.
        return mSdkCipher.aesEncryptByKeyVersion(decryData, keyVersion);
    }

    /**
     * brief AES encrypt byte array.
     * <p>
     * AES encrypt byte array to result.
     *
     * @param decryData:           Input byte array need to be AES encrypted.
     * @param securityLevelProtocol for verifying user app.
     * @return result: encrypted byte array.
     */
    public byte[] aesEncrypt(byte[] decryData, String securityLevelProtocol)
            throws SecurityKeyException {
        int ecode = 0;
        try {
            SDKCipherNative.notice();

            // The mode comes from the token given on each call, not from the instance mode. AUTO,
            // SOFT and TEE use the platform only when it is available; otherwise the SDK cipher is
            // used.
            int cipherMode = DeviceUtils.getModeByToken(mContext, securityLevelProtocol);
            if (cipherMode == SK_MODE_AUTO || cipherMode == SK_MODE_SOFT
                    || cipherMode == SK_MODE_TEE) {
                if (PlatformCipher.isPlatformAvailable()) {
                    String type = Base64Utils.getStringParam("cipherMode", cipherMode);
                    return mPlatformCipher.aesEncryptWithParams(decryData, type);
                }
            }
            return mSdkCipher.aesEncrypt(decryData);
        } catch (SecurityKeyException e) {
            // When the platform is available, any failure is retried once on the SDK cipher. That
            // retry's exception goes to the caller without a report.
            if (PlatformCipher.isPlatformAvailable()) {
                SecurityLog.i("SecurityKey",
                        "aesEncrypt securityLevelProtocol Switch to sdk cipher");
                return mSdkCipher.aesEncrypt(decryData);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief AES base64 encrypt byte array.<br>
     * base64 format encrypted string.
     *
     * @param plain Need encrypt byte array.
     * @return urlSafe base64 byte array.
     */
    public String aesEncryptToString(byte[] plain) throws SecurityKeyException {
        return Base64.encodeToString(aesEncrypt(plain), BASE64_FLAG);
    }

    /**
     * brief AES decrypt response
     *
     * @param encrypted A base64 URL Safe format string need to be decrypted.
     * @return result: decrypted string.
     */
    public String decryptResponse(String encrypted) throws SecurityKeyException {
        System.currentTimeMillis();
        // Empty input fails with 103. A null result from decryption returns null instead of a
        // string.
        if (TextUtils.isEmpty(encrypted)) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        try {
            byte[] plain = aesDecrypt(KeyCodec.decode(encrypted));
            if (plain != null) {
                return new String(plain, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            SecurityLog.warn("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        } catch (SecurityKeyException e) {
            // Only error 184 is reported here as bad data. Every error is thrown again.
            if (e.getErrorCode() == 184) {
                new String(Base64Utils.transform(encrypted.getBytes()));
                mCipher.getCurrentMode();
                ActionTypes.reportDataError();
            }
            throw e;
        }
        return null;
    }

    /**
     * brief export key with given key id
     *
     * @param kid is a keytype id.
     */
    public byte[] exportKey(int kid) throws SecurityKeyException {
        // Exporting a key is only allowed while the current engine runs in TEE mode.
        if (getCurCipherMode() != SK_MODE_TEE) {
            throw new SecurityKeyException("operate mode not match", 152);
        }
        SDKCipherNative.notice();
        return mCipher.exportKey(kid);
    }

    /**
     * brief Get cipher key mode.   <br>
     * get current mode enum value
     *
     * @return mode of current.
     */
    public int getCurCipherMode() {
        // Reports the mode of the active engine, which can differ from the mode that was
        // requested.
        return mCipher.getCurrentMode();
    }

    /**
     * brief Get data from package.
     * <p>
     * Get data from package<br>
     * Get cipher data of the package.
     *
     * @param cipher input data package.
     * @return the cipher data.
     */
    public byte[] getDataOfPackage(byte[] cipher) throws SecurityKeyException {
        if (null == cipher || cipher.length == 0) {
            SecurityLog.warn("SecurityKey", "Input invalid");
            throw new SecurityKeyException("invalid input params!", 103);
        }

        // A header that cannot be parsed throws from buildProtocolPackage. The null branch only
        // logs.
        ProtocolPackage pkg = ProtocolPackage.buildProtocolPackage(cipher);
        byte[] result = null;
        if (null != pkg) {
            result = pkg.getCipherData();
        } else {
            SecurityLog.warn("SecurityKey", "Build package failed");
        }
        return result;
    }

    /**
     * brief Get current key version.   <br>
     * get current key version with given key id. In AUTO mode, when the TEE / SOFT
     * cipher has no key, the sdk cipher is used.
     *
     * @param kid is a keytype id.
     * @return key version
     */
    public int getKeyVersion(int kid) {
        int iRet = mCipher.getKeyVersion(kid);
        // In AUTO mode, a missing key (version 0) on the TEE or SOFT platform engine moves mCipher
        // to the SDK cipher for good, and the version is read again from it.
        if (iRet == 0 && (getCurCipherMode() == SK_MODE_TEE
                || this.getCurCipherMode() == SK_MODE_SOFT) && mCipherMode == SK_MODE_AUTO) {
            mCipher = mSdkCipher;
            iRet = mCipher.getKeyVersion(kid);
        }
        return iRet;
    }

    /**
     * brief Get SecurityKeyCipher in header format.   <br>
     * only support PKGTYPE_AES_ENCRYPT, PKGTYPE_FIXED_AES_ENCRYPT, PKGTYPE_FAST_VERIFY,
     * PKGTYPE_FAST_SIGN_SIGNED, PKGTYPE_RSA_ENCRYPT, PKGTYPE_SIGN_SIGNED.
     *
     * @param pkgType must one of PKGTYPE_AES_ENCRYPT, PKGTYPE_FIXED_AES_ENCRYPT,
     *                PKGTYPE_FAST_VERIFY, PKGTYPE_FAST_SIGN_SIGNED, PKGTYPE_RSA_ENCRYPT,
     *                PKGTYPE_SIGN_SIGNED.
     * @return get header.
     */
    public byte[] getProtocolHeader(int pkgType) {
        int kid = 0;
        switch (pkgType) {
            case PKGTYPE_AES_ENCRYPT:
            case PKGTYPE_FAST_VERIFY:
            case PKGTYPE_FIXED_AES_ENCRYPT:
            case PKGTYPE_FAST_SIGN_SIGNED:
                kid = KEY_TYPE_EK;
                break;
            case PKGTYPE_RSA_ENCRYPT:
            case PKGTYPE_SIGN_SIGNED:
                kid = KEY_TYPE_SK;
                break;
            default:
                break;
        }

        // Key type follows the package type: AES, fixed AES and fast sign/verify use EK; RSA and
        // sign use SK. Any other package type keeps kid 0. A key version of 0 returns null before
        // any header is built.
        if (getKeyVersion(kid) == 0) {
            return null;
        }

        byte[] protocolHeader = null;
        try {
            protocolHeader = mCipher.getProtocolHeader(pkgType);
        } catch (SecurityKeyException e) {
            SecurityLog.warn("SecurityKey", "getProtocolHeader:" + e.getErrorCode());
            return null;
        }
        return protocolHeader;
    }

    /**
     * brief Get SecurityKey's version.   <br>
     * <p>
     * Get SecurityKey's version, useful for debug.
     *
     * @return SecurityKey version
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * brief Get current token.   <br>
     * get current token
     *
     * @return current using client server token
     */
    public String getToken() {
        return mCipher.getToken();
    }

    /**
     * brief Get Unique Id.   <br>
     * Get Unique Id.
     *
     * @return unique id
     */
    public String getUniqueId() {
        // Always returns an empty string.
        return "";
    }

    /**
     * brief Get update key param string(SK Mode must be TEE or AUTO). <br>
     * get update key param string and can send to server period to update key
     *
     * @return update key params
     */
    public String getUpdateKeyParamsString() throws SecurityKeyException {
        // Update parameters exist only in TEE or AUTO mode. They are sent encrypted with the fixed
        // key, as "ukparam=<base64>".
        if (getCurCipherMode() != SK_MODE_TEE
                && getCurCipherMode() != SK_MODE_AUTO) {
            throw new SecurityKeyException("operate mode not match", 152);
        }
        String key = mCipher.getUpdateKeyParams();
        if (key != null) {
            key = "ukparam=" + Base64.encodeToString(
                    aesEncryptByFixed(
                            key.getBytes(Charset.forName("UTF-8"))), BASE64_FLAG);
        }
        return key;
    }

    /**
     * brief Judge whether to support the platform server.   <br>
     * this can judge whether the device support the platform server
     *
     * @return true :support the platform server
     */
    public boolean isSupportTEE() {
        // True only when a platform cipher exists and reports TEE support.
        return mPlatformCipher != null && mPlatformCipher.isTeeSupported();
    }

    /**
     * brief Judge whether a TEE key is missing.
     *
     * @return true if TEE is supported and one of its keys has no version
     */
    public boolean needUpdateKey() {
        if (!isSupportTEE()) {
            return false;
        }
        // When TEE is supported, any one of the EK, SK or VK server key versions being 0 means an
        // update is needed.
        return getTEEKeyVersion(KEY_TYPE_EK) == 0 || getTEEKeyVersion(KEY_TYPE_SK) == 0
                || getTEEKeyVersion(KEY_TYPE_VK) == 0;
    }

    /**
     * brief Judge whether the exception asks for a key update.
     *
     * @param e exception to check
     * @return true / false
     */
    public boolean needUpdateKey(SecurityKeyException e) {
        // Null counts as no update needed.
        return e != null && e.needUpdateKey();
    }

    /**
     * brief whether need switch sdkcipher
     *
     * @param data: input byte array
     */
    protected boolean needSwitchSdkCipher(byte[] data) {
        // Outside AUTO mode the engine is never switched implicitly.
        if (mCipherMode != SK_MODE_AUTO) {
            return false;
        }
        int cipherMode = -1;
        // With data, the package header decides: a TEE package is never moved to the SDK cipher.
        // With null data (the encrypt and sign paths), only the current engine type counts.
        if (data != null) {
            ProtocolPackage pp;
            try {
                pp = ProtocolPackage.buildProtocolPackage(data);
            } catch (SecurityKeyException e) {
                SecurityLog.e("SecurityKey", "Build Package Error: " + e.getMessage(), e);
                return false;
            }
            cipherMode = pp.getCipherMode();
            if (cipherMode == SK_MODE_TEE) {
                return false;
            }
        }
        // This switch is permanent. Later calls keep using the SDK cipher until setCipherMode is
        // called again.
        if (isPlatformCipher(mCipher)) {       // 当前mCipher指向PlatformCipher
            SecurityLog.i("SecurityKey", "Switch to sdk cipher");
            mCipher = mSdkCipher;
            return true;
        }
        return false;
    }

    /**
     * brief RSA decrypt byte array.
     * <p>
     * RSA decrypt byte array to result.
     *
     * @param encryData: input byte array need to be decrypted.
     * @return result: RSA decrypted byte array.
     */
    public byte[] rsaDecrypt(byte[] encryData) throws SecurityKeyException {
        byte[] result = null;
        int ecode = 0;
        try {
            preWork(encryData);
            ProtocolPackage pp = ProtocolPackage.buildProtocolPackage(encryData);
            result = getProperCipher(pp, KEY_TYPE_SK, "rsaDecrypt").rsaDecrypt(encryData);
        } catch (SecurityKeyException e) { // if mCipher is TEE but not sdk, when decrypt failed, why not try with SdkCipher?
            boolean needChangeEngine = e.getErrorCode() != 152 && isSoftMode(encryData);
            if (needChangeEngine || needSwitchSdkCipher(encryData)) {
                try {
                    return mSdkCipher.rsaDecrypt(encryData);
                } catch (SecurityKeyException e1) {
                    ecode = e1.getErrorCode();
                    throw e1;
                }
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }

        return result;
    }

    /**
     * brief RSA decrypt base64 format byte array.
     * <p>
     * RSA decrypt byte array to result.
     *
     * @param data: input byte array need to be decrypted.
     * @return result: RSA decrypted byte array.
     */
    public byte[] rsaDecryptString(String data) throws SecurityKeyException {
        try {
            return rsaDecrypt(Base64.decode(data, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            // A Base64 decode failure becomes SecurityKeyException -12.
            ActionTypes.reportError();
            SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -12);
        }
    }

    /**
     * brief RSA encrypt byte array.
     * <p>
     * RSA encrypt byte array to result.
     *
     * @param decryData:           input byte array need to be RSA encrypted.
     * @param securityLevelProtocol for verifying user app.
     * @return result: encrypted byte array.
     */
    public byte[] rsaEncrypt(byte[] decryData, String securityLevelProtocol)
            throws SecurityKeyException {
        int ecode = 0;
        try {
            SDKCipherNative.notice();

            int cipherMode = DeviceUtils.getModeByToken(mContext, securityLevelProtocol);
            if (cipherMode == SK_MODE_AUTO || cipherMode == SK_MODE_SOFT
                    || cipherMode == SK_MODE_TEE) {
                if (PlatformCipher.isPlatformAvailable()) {
                    String type = Base64Utils.getStringParam("cipherMode", cipherMode);
                    return mPlatformCipher.rsaEncryptWithParams(decryData, type);
                }
            }
            return mSdkCipher.rsaEncrypt(decryData);
        } catch (SecurityKeyException e) {
            if (PlatformCipher.isPlatformAvailable()) {
                SecurityLog.i("SecurityKey",
                        "rsaEncrypt securityLevelProtocol Switch to sdk cipher");
                return mSdkCipher.rsaEncrypt(decryData);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief RSA encrypt byte array.
     * <p>
     * RSA encrypt byte array to result.
     *
     * @param decryData : input byte array need to be encrypted.
     * @return result : RSA encrypted byte array.
     */
    public byte[] rsaEncrypt(byte[] decryData) throws SecurityKeyException {
        // Same retry rules as aesEncrypt(byte[]).
        int ecode = 0;
        KeyCipher cipher = null;
        try {
            preWork(null);
            cipher = mCipher;
            return cipher.rsaEncrypt(decryData);
        } catch (SecurityKeyException e) {
            if (needSwitchSdkCipher(null) || (cipher != mCipher && mCipher instanceof SecurityKeyImpl)) {
                return mCipher.rsaEncrypt(decryData);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief RSA encrypt byte array by key version.
     *
     * @param decryData  input byte array need to be RSA encrypted.
     * @param keyVersion use key version
     * @return result: encrypted byte array.
     */
    public byte[] rsaEncrypt(byte[] decryData, int keyVersion) throws SecurityKeyException {
        // Encryption with a key version always uses the SDK cipher.
        return mSdkCipher.rsaEncryptWithKeyVersion(decryData, keyVersion);
    }

    /**
     * brief rsa base64 encrypt byte array.<br>
     * base64 format encrypted string.
     *
     * @param plain Need encrypt byte array.
     * @return urlSafe base64 byte array.
     */
    public String rsaEncryptToString(byte[] plain) throws SecurityKeyException {
        return Base64.encodeToString(rsaEncrypt(plain), BASE64_FLAG);
    }

    /**
     * brief Set update key mode.
     *
     * @return true / false
     */
    public boolean setAutoUpdateKey(boolean autoUpdateKey) {
        return mCipher.setAutoUpdateKey(autoUpdateKey);
    }

    /**
     * brief Set cipher mode <br>
     * set current mode enum value
     *
     * @return true / false
     */
    public boolean setCipherMode(int mode) throws SecurityKeyException {
        if (!checkModeValid(mode)) {
            throw new SecurityKeyException("invalid input mode!", 103);
        }

        // SDK mode always uses the SDK cipher. Other modes move to the platform cipher only when
        // the platform is available; otherwise the current engine is kept.
        if (mode == SK_MODE_SDK) {
            mCipher = mSdkCipher;
        } else if (PlatformCipher.isPlatformAvailable()) {
            mCipher = mPlatformCipher;
        }
        // The requested mode is stored before the engine accepts it, so mCipherMode stays set even
        // when the call below throws.
        mCipherMode = mode;
        boolean retVal;
        try {
            retVal = mCipher.setCipherMode(mode);
        } catch (SecurityKeyException e) {
            // Only AUTO has a silent fallback. A platform failure leaves the SDK cipher active,
            // and the call still returns true.
            if (mode == SK_MODE_AUTO && mSdkCipher != null) {
                SecurityLog.warn("SecurityKey", "switch to SDK mode due to platform "
                        + "error: err: " + e.getErrorCode() + "; msg: " + e.getMessage());
                mCipher = mSdkCipher;
                retVal = true;
            } else {
                throw e;
            }
        }
        return retVal;
    }

    /**
     * brief fast sign byte array.
     * <p>
     * fast sign byte array to result.
     *
     * @param data: byte array need to be signed.
     * @return result: fast signed byte array.
     */
    public byte[] signFast(final byte[] data) throws SecurityKeyException {
        // Same retry rules as aesEncrypt(byte[]).
        int ecode = 0;
        KeyCipher cipher = null;
        try {
            preWork(null);
            cipher = mCipher;
            return cipher.signFast(data);
        } catch (SecurityKeyException e) {
            if (needSwitchSdkCipher(null) || (cipher != mCipher && mCipher instanceof SecurityKeyImpl)) {
                return mCipher.signFast(data);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief Judge whether to auto update key.   <br>
     * this can judge whether the cipher engine will auto update key
     *
     * @return true :auto update key
     */
    public boolean isAutoUpdateKey() {
        return mCipher.isAutoUpdateKey();
    }

    /**
     * brief Sign byte array.
     * <p>
     * Sign byte array to result.
     *
     * @param data:           input byte array need to be signed.
     * @param securityLevelProtocol for verifying user app.
     * @return result: signed byte array.
     */
    public byte[] sign(byte[] data, String securityLevelProtocol) throws SecurityKeyException {
        int ecode = 0;
        try {
            SDKCipherNative.notice();

            int cipherMode = DeviceUtils.getModeByToken(mContext, securityLevelProtocol);
            if (cipherMode == SK_MODE_AUTO || cipherMode == SK_MODE_SOFT
                    || cipherMode == SK_MODE_TEE) {
                if (PlatformCipher.isPlatformAvailable()) {
                    String type = Base64Utils.getStringParam("cipherMode", cipherMode);
                    return mPlatformCipher.signWithParams(data, type);
                }
            }
            return mSdkCipher.sign(data);
        } catch (SecurityKeyException e) {
            if (PlatformCipher.isPlatformAvailable()) {
                SecurityLog.i("SecurityKey",
                        "sign securityLevelProtocol Switch to sdk cipher");
                return mSdkCipher.sign(data);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief Sign byte array.
     * <p>
     * Sign byte array to result.
     *
     * @param data: input byte array need to be signed.
     * @return result: signed byte array.
     */
    public byte[] sign(byte[] data) throws SecurityKeyException {
        // Same retry rules as aesEncrypt(byte[]).
        int ecode = 0;
        KeyCipher cipher = null;
        try {
            preWork(null);
            cipher = mCipher;
            return cipher.sign(data);
        } catch (SecurityKeyException e) {
            if (needSwitchSdkCipher(null) || (cipher != mCipher && mCipher instanceof SecurityKeyImpl)) {
                return mCipher.sign(data);
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }
    }

    /**
     * brief Sign byte array by key version.
     *
     * @param data:       input byte array need to be signed.
     * @param keyVersion: use key version
     * @return result: signed byte array.
     */
    public byte[] sign(byte[] data, int keyVersion) throws SecurityKeyException {
        // Signing with a key version always uses the SDK cipher.
        return mSdkCipher.signWithKeyVersion(data, keyVersion);
    }

    /**
     * brief sign base64 format byte array.<br>
     * Public interface.
     *
     * @param data : input byte array need to be signed.
     * @return result: signed byte array to base64 format string.
     */
    public String signToString(byte[] data) throws SecurityKeyException {
        return Base64.encodeToString(sign(data), BASE64_FLAG);
    }

    /**
     * brief Verify data is signed by current key.<br>
     * Public interface.
     *
     * @param source: source data of sign.
     * @param sign:   sign package
     * @return result: true-signed ; false-not signed.
     */
    public boolean signatureVerify(byte[] source, byte[] sign) throws SecurityKeyException {
        boolean result = false;
        int ecode = 0;
        try {
            preWork(source);
            // The engine is chosen from the signature package header, not from the source data.
            ProtocolPackage pp = ProtocolPackage.buildProtocolPackage(sign);
            result = getProperCipher(pp, KEY_TYPE_VK, "signatureVerify").signatureVerify(source, sign);
        } catch (SecurityKeyException e) { // if mCipher is TEE but not sdk, when verify failed, why not try with SdkCipher?
            boolean needChangeEngine = e.getErrorCode() != 152 && isSoftMode(sign);
            if (needChangeEngine || needSwitchSdkCipher(sign)) {
                try {
                    return mSdkCipher.signatureVerify(source, sign);
                } catch (SecurityKeyException e1) {
                    ecode = e1.getErrorCode();
                    throw e1;
                }
            }
            ecode = e.getErrorCode();
            throw e;
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }
        return result;
    }

    /**
     * brief Verify data is fast signed by current key.<br>
     * Public interface.
     *
     * @param source: source data of fast sign.
     * @param sign:   fast sign package
     * @return result: true-signed ; false-not signed.
     */
    public boolean signatureVerifyFast(byte[] source, byte[] sign) throws SecurityKeyException {
        boolean result = false;
        int ecode = 0;
        try {
            preWork(source);
            ProtocolPackage pp = ProtocolPackage.buildProtocolPackage(sign);
            result = getProperCipher(pp, KEY_TYPE_EK, "signatureVerifyFast").signatureVerifyFast(source, sign);
        } catch (SecurityKeyException e) {
            boolean needChangeEngine = e.getErrorCode() != 152 && isSoftMode(sign);
            if (needChangeEngine || needSwitchSdkCipher(sign)) {
                try {
                    result = mSdkCipher.signatureVerifyFast(source, sign);
                } catch (SecurityKeyException e1) {
                    ecode = e1.getErrorCode();
                    throw e1;
                }
            } else {
                ecode = e.getErrorCode();
                throw e;
            }
        } finally {
            if (ecode != 0) {
                getCurCipherMode();
                ActionTypes.reportError();
            }
        }
        return result;
    }

    /**
     * brief Verify data is signed by current key.<br>
     * Public interface.
     *
     * @param source:    source data of sign.
     * @param signature: string format sign package of PKGTYPE_SIGN_SIGNED.
     * @return result: true-signed ; false-not signed.
     */
    public boolean signatureVerifyString(byte[] source, String signature)
            throws SecurityKeyException {
        try {
            return signatureVerify(source, Base64.decode(signature, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            ActionTypes.reportError();
            SecurityLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -12);
        }
    }

    /**
     * brief Store Client private.   <br>
     * store the Client pirvate key from server platform
     *
     * @return true / false
     */
    public boolean storeKey(String privateKey) throws SecurityKeyException {
        // Keys shorter than 32 characters are rejected before the TEE check. Only the platform
        // cipher can store keys.
        if (privateKey == null || privateKey.length() < 32) {
            SecurityLog.warn("SecurityKey", "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        }
        if (!isSupportTEE()) {
            SecurityLog.warn("SecurityKey", "storeKey failed: not support TEE");
            throw new SecurityKeyException("operate mode not match", 152);
        }

        return mPlatformCipher.storeKey(privateKey);
    }

    /**
     * brief convert map to secure byte array with Deprecated old format
     * <p>
     * Method determines the encryption application
     *
     * @param srcMap: Target map need convert to secure byte array.
     * @param mode:   determines the algorithm to convert.
     * @return secure byte array(url to base64)
     * @Deprecated Use toSecurityBytesV2 instead
     */
    @Deprecated
    public byte[] toSecurityBytes(Map<String, String> srcMap, int mode)
            throws SecurityKeyException {
        // Deprecated: keeps parameters in map order. toSecurityBytesV2 sorts them.
        return toSecurityBytesCommon(srcMap, mode, false);
    }

    /**
     * brief convert map to secure byte array with sorted
     * <p>
     * Method determines the encryption application
     *
     * @param srcMap: Target map need convert to secure byte array.
     * @param mode:   determines the algorithm to convert.
     * @return secure byte array(url to base64)
     */
    public byte[] toSecurityBytesV2(Map<String, String> srcMap, int mode)
            throws SecurityKeyException {
        return toSecurityBytesCommon(srcMap, mode, true);
    }

    /**
     * brief convert json string to secure json string.<br>
     * <p>
     * Method determines the encryption application
     *
     * @param srcJsonStr: Target json string need convert to secure json string.
     * @param mode:       determines the method to convert.
     * @return json string
     */
    public Map<String, String> toSecurityJson(String srcJsonStr, int mode)
            throws SecurityKeyException {
        if (TextUtils.isEmpty(srcJsonStr)) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        Map<String, String> newMap;
        byte[] signBase64, cipherBase64;
        try {
            switch (mode) {
                case HTTP_RSA_SIGN: {
                    // The JSON is signed as flattened, key-sorted JSON. The caller's original text
                    // is not signed, so key order and spacing in the input do not change the
                    // signature.
                    String content = map2Json(json2Map(srcJsonStr), true);
                    newMap = new HashMap<String, String>();
                    signBase64 = sign(content.getBytes("utf-8"));
                    if (signBase64 != null && signBase64.length != 0) {
                        newMap.put("jvq_sign",
                                Base64.encodeToString(signBase64, BASE64_FLAG));
                    }
                    return newMap;
                }
                case HTTP_AES_ENCRYPT: {
                    cipherBase64 = aesEncrypt(srcJsonStr.getBytes("utf-8"));
                    if (cipherBase64 != null && cipherBase64.length != 0) {
                        newMap = new HashMap<String, String>();
                        newMap.put("jvq_param",
                                Base64.encodeToString(cipherBase64, BASE64_FLAG));
                        return newMap;
                    } else {
                        return null;
                    }
                }
                case HTTP_SIGN_ENCRYPT: {
                    // Sign-and-encrypt signs and encrypts the raw JSON text without reordering it.
                    signBase64 = sign(srcJsonStr.getBytes("utf-8"));
                    cipherBase64 = aesEncrypt(srcJsonStr.getBytes("utf-8"));
                    if (signBase64 != null && signBase64.length != 0 && cipherBase64 != null
                            && cipherBase64.length != 0) {
                        newMap = new HashMap<String, String>();
                        newMap.put("jvq_sign",
                                Base64.encodeToString(signBase64, BASE64_FLAG));
                        newMap.put("jvq_param",
                                Base64.encodeToString(cipherBase64, BASE64_FLAG));
                        return newMap;
                    } else {
                        return null;
                    }
                }
                case HTTP_FAST_SIGN: {
                    String content = map2Json(json2Map(srcJsonStr), true);
                    newMap = new HashMap<String, String>();
                    signBase64 = signFast(content.getBytes("utf-8"));
                    if (signBase64 != null && signBase64.length != 0) {
                        newMap.put("jvq_sign",
                                Base64.encodeToString(signBase64, BASE64_FLAG));
                    }
                    return newMap;
                }
                case HTTP_FAST_SIGN_ENCRYPT: {
                    signBase64 = signFast(srcJsonStr.getBytes("utf-8"));
                    cipherBase64 = aesEncrypt(srcJsonStr.getBytes("utf-8"));
                    if (signBase64 != null && signBase64.length != 0 && cipherBase64 != null
                            && cipherBase64.length != 0) {
                        newMap = new HashMap<String, String>();
                        newMap.put("jvq_sign",
                                Base64.encodeToString(signBase64, BASE64_FLAG));
                        newMap.put("jvq_param",
                                Base64.encodeToString(cipherBase64, BASE64_FLAG));
                        return newMap;
                    } else {
                        return null;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            SecurityLog.warn("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
        // An unknown mode returns null.
        return null;
    }

    /**
     * brief convert map to secure map with Deprecated old format
     * <p>
     * Method determines the encryption application
     *
     * @param map emptyDest: target map need convert to char sequence.
     * @param mode           determines the method to convert.
     * @return secure byte array
     * @Deprecated Use toSecurityMapV2 instead
     */
    @Deprecated
    public Map<String, String> toSecurityMap(Map<String, String> map, int mode)
            throws SecurityKeyException {
        return toSecurityMapCommon(map, mode, false);
    }

    /**
     * brief convert map to secure byte array with sorted
     * <p>
     * Method determines the encryption application
     *
     * @param map emptyDest: target map need convert to char sequence.
     * @param mode           determines the method to convert.
     * @return secure byte array
     */
    public Map<String, String> toSecurityMapV2(Map<String, String> map, int mode)
            throws SecurityKeyException {
        return toSecurityMapCommon(map, mode, true);
    }

    /**
     * brief convert to secure url.<br>
     * Method determines the encryption application.
     *
     * @param url  Target url need convert to char sequence.
     * @param mode determines the method to convert.
     * @return Convert url.
     * @Deprecated Use toSecurityUrlV2 instead
     */
    @Deprecated
    public String toSecurityUrl(String url, int mode) throws SecurityKeyException {
        return toSecurityUrlCommon(url, mode, false);
    }

    /**
     * brief Convert to secure URL.
     * <p>
     * Convert to secure URL<br>
     * request url will auto encryption;
     *
     * @param url  Target URL need convert to char sequence.
     * @param mode determines the method to convert.
     * @return Convert URL
     */
    public String toSecurityUrlV2(String url, int mode) throws SecurityKeyException {
        return toSecurityUrlCommon(url, mode, true);
    }

    /**
     * brief Update key for current cipher engine
     *
     * @return true / false
     */
    public boolean updateKey() throws SecurityKeyException {
        SDKCipherNative.notice();
        // Updates the key of whichever engine is active now.
        return mCipher.updateKey();
    }

    /**
     * brief update key with designated server period url link(SK
     * mode must be TEE). <br>
     * the update key params are appended to the url link.
     *
     * @return true / false
     */
    public boolean updateKeyFromBusinessServer(String url) throws SecurityKeyException {

        if (TextUtils.isEmpty(url)) {
            SecurityLog.warn("SecurityKey", "updateKeyFromBusinessServer rootUrl is " +
                    "empty");
            throw new SecurityKeyException("Invalied url:" + url, 602);
        }

        // This works only in TEE mode. The update is sent through the platform cipher.
        if (getCurCipherMode() != SK_MODE_TEE) {
            throw new SecurityKeyException("operate mode not match", 152);
        }
        SDKCipherNative.notice();
        String params = getUpdateKeyParamsString();
        StringBuilder builder = new StringBuilder(url);
        // The update parameter is joined with "?" unless the url already ends with it, so a url
        // that already has a query gets a second "?".
        if (url.endsWith("?")) {
            builder.append(params);
        } else {
            builder.append("?").append(params);
        }

        return mPlatformCipher.updateKeyFromUrl(builder.toString());
    }

    /**
     * brief base64 decode byte array.<br>
     * Public interface.
     *
     * @param cipherBase64 base64 string byte array.
     * @return result: base64 decoded byte array.
     */
    public byte[] vivoBase64Decode(String cipherBase64) throws SecurityKeyException {
        return KeyCodec.decode(cipherBase64);
    }

    /**
     * brief base64 encode byte array.<br>
     * Public interface.
     *
     * @param plain Need encode byte array.
     * @return base64 string.
     */
    public String vivoBase64Encode(byte[] plain) {
        return KeyCodec.encode(plain);
    }

    /**
     * Builder of {@link SecurityKeyCipher}
     * <p>You must use this builder to get a {@link SecurityKeyCipher} instance
     * for example:
     * <p>SecurityKeyCipher cipher = new SecurityKeyCipher.Builder(context, protocol)
     * .setAutoUpdateKey(true).build();
     * <p>cipher.toSecurityMapV2(params, HTTP_FAST_SIGN_ENCRYPT);
     */
    public static class Builder {
        private static final int DEFAULT = -1;
        private static final Boolean AUTO_UPDATE_KEY_DEFAULT = Boolean.TRUE;

        //default value is AUTO_UPDATE_KEY_DEFAULT
        private Boolean mAutoUpdateKey;
        private Context mContext;
        private String securityLevelProtocol = null;

        //default value is DEFAULT
        private int mCipherMode = DEFAULT;
        private SecurityKeyCipher instance = null;

        public Builder(Context context, String protocol) {
            this.mAutoUpdateKey = AUTO_UPDATE_KEY_DEFAULT;
            this.mContext = context;
            this.securityLevelProtocol = protocol;
        }

        public SecurityKeyCipher build() {
            SecurityLog.verbose("SecurityKey", "Builder.build() " + toString());
            // The builder goes through getInstance, so the same package and protocol give the
            // shared cached instance. Settings applied here change that shared instance.
            instance = SecurityKeyCipher.getInstance(mContext, securityLevelProtocol);
            if (instance != null && AUTO_UPDATE_KEY_DEFAULT != mAutoUpdateKey) {
                instance.setAutoUpdateKey(mAutoUpdateKey);
            }

            return instance;
        }

        public Builder setAutoUpdateKey(boolean autoUpdateKey) {
            mAutoUpdateKey = autoUpdateKey;
            return this;
        }

        @Override
        public String toString() {
            return "Builder" + ":{" + "mAutoUpdateKey" + "：" + mAutoUpdateKey + "}";
        }
    }
}
