/*
 * Java side of a native security-key library. Loading the class starts a background thread that
 * logs the library file's hash and size, then loads libvivoseckey. The native execute, init and
 * notice calls work only after that load succeeds, and isLoadSoOK records whether it did. The
 * static helpers cData, collectCert and getSubstrateEntry each catch any Throwable, log it, and
 * return normally instead of throwing.
 */
package com.vivo.seckeysdk.utils;

import common.ActionTypes;
import security.Base64Utils;
import util.SecurityLog;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;

public class SDKCipherNative {
    public static boolean initClass = false;
    public static boolean isLoadSoOK = true;

    public enum CipherAlgorithm {
        NONE,
        AES,
        RSA,
        AES_FIXED,
        END
    }

    public enum CipherOperation {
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
        END
    }

    /**
     * This binds to the library loaded in the static block; if that load failed, calling it throws
     * UnsatisfiedLinkError.
     */
    public static native NativeResponse execute(NativeRequest nativeRequest);

    public static native boolean init(Context context);

    public static native boolean notice();

    public static void cData(Context context, int i) {
        try {
            ActionTypes.runCData();
            SecurityLog.info("SecurityKey", "java cData end");
        } catch (Throwable e) {
            SecurityLog.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
    }

    public static Signature[] collectCert(String apkPath) {
        try {
            // Returns null, not an empty array, when the path is blank, lacks the .apk suffix or
            // names no existing file, so callers must check for null.
            if (TextUtils.isEmpty(apkPath) || !apkPath.endsWith(".apk") || !new File(apkPath).exists()) {
                return null;
            }
            return Base64Utils.getApkSignatures(apkPath);
        } catch (Throwable e) {
            SecurityLog.error("SecurityKey", "Error: " + e.getMessage(), e);
            return null;
        }
    }

    public static String getSubstrateEntry(Context context, String path) {
        try {
            // Returns an empty string for a blank path, a null context or a missing file, and also
            // when reading throws.
            if (TextUtils.isEmpty(path) || context == null || !new File(path).exists()) {
                return "";
            }
            return Base64Utils.readSubstrateEntry(context, path);
        } catch (Throwable e) {
            SecurityLog.error("SecurityKey", "Error: " + e.getMessage(), e);
            return "";
        }
    }

    private static void startGetSoLoadInfoThread() {
        // Runs on its own thread so hashing the library file does not hold up class loading. It
        // stops at the first search path that has the file and logs each miss before that.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    String[] soSearchPaths = Base64Utils.getSoSearchPaths();
                    if (soSearchPaths != null) {
                        for (String path : soSearchPaths) {
                            // Search path entries are trimmed here but not in the failure scan of
                            // the static block.
                            File file = new File(path.trim(), "libvivoseckey.so");
                            if (file.exists()) {
                                SecurityLog.info("SecurityKey",
                                        "so_sha256=" + Base64Utils.computeSha256(file) + ",len=" + file.length() + ",soFile=" + file.getAbsolutePath());
                                return;
                            }
                            SecurityLog.info("SecurityKey", "soFile=" + file.getAbsolutePath() + " not exist");
                        }
                    }
                } catch (Throwable e) {
                    SecurityLog.error("SecurityKey", "Error: " + e.getMessage(), e);
                }
            }
        }).start();
    }

    static {
        try {
            // Started before loadLibrary so the file details are logged even if loading then
            // fails.
            startGetSoLoadInfoThread();
            System.loadLibrary("vivoseckey");
            isLoadSoOK = true;
        } catch (Throwable e) {
            isLoadSoOK = false;
            SecurityLog.error("SecurityKey", "Error: " + e.getMessage(), e);
            e.getMessage();
            Base64Utils.resetSoState();
            // An UnsatisfiedLinkError propagates at once and fails class initialization; only
            // other errors go on to the file scan below.
            if (e instanceof UnsatisfiedLinkError) {
                throw e;
            }
            String[] soSearchPaths = Base64Utils.getSoSearchPaths();
            if (soSearchPaths != null) {
                for (String path : soSearchPaths) {
                    File soFile = new File(path, "libvivoseckey.so");
                    // Only the first existing copy is checked. An undersized one rethrows the
                    // error; a normal-sized one ends the scan, the error is swallowed, and
                    // isLoadSoOK stays false.
                    if (soFile.exists()) {
                        // a library this small is most likely broken or a stub
                        if (soFile.length() < 102400) {
                            SecurityLog.warn("SecurityKey",
                                    "found libvivoseckey.so < 100KB, please check! so_sha256=" + Base64Utils.computeSha256(soFile) + ",fileLen=" + soFile.length() + ",soFile=" + soFile.getAbsolutePath());
                            throw e;
                        }
                        break;
                    }
                }
            }
        }
    }
}
