/*
 * Holds the shared settings of the cipher wrapper: the context, the full and shortened package
 * name, the native library name, the public key hash and one packed key version word.
 * getVersionPart reads one algorithm's key version out of that word, and buildLibraryName turns a
 * key version reported with a result into the library name written into output packages.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;

public final class CipherConfig {
    private String uniqueId;
    private Context context;
    private String packageName;
    private String shortPackageName;
    private String libraryName;
    private String publicKeyHash;
    /**
     * Starts at 4, and resetCipherMode puts it back to 4; no method in this class stores any other
     * value.
     */
    private int cipherMode = 4;
    private int keyVersion;

    // key versions are packed one byte each: 1 -> bits 0-7, 2 -> bits 8-15, 4 -> bits 16-23
    public final int getVersionPart(int sdk) {
        int part;
        if (sdk != 1) {
            if (sdk != 2) {
                if (sdk != 4) {
                    part = 0;
                } else {
                    part = this.keyVersion >> 16;
                }
            } else {
                part = this.keyVersion >> 8;
            }
        } else {
            part = this.keyVersion;
        }
        // Example: with keyVersion 0x030201, sdk 1 gives 0x01, sdk 2 gives 0x02 and sdk 4 gives
        // 0x03, while any other sdk, such as 3, gives 0.
        return part & 255;
    }

    public final Context getContext() {
        return this.context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public final void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    public final void setPublicKeyHash(String publicKeyHash) {
        this.publicKeyHash = publicKeyHash;
    }

    public final int getCipherMode() {
        return this.cipherMode;
    }

    final String buildLibraryName(int keyVersionOfPkg) {
        String pkgName;
        if (keyVersionOfPkg != 1) {
            if (keyVersionOfPkg != 2) {
                pkgName = this.libraryName;
            } else {
                pkgName = "jnisgmain_v2@" + this.packageName;
            }
        } else {
            pkgName = "jnisgmain@" + this.packageName;
        }
        return pkgName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
        this.shortPackageName = packageName;
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            this.shortPackageName = "unknown";
        } else {
            // The short name is the text after the last dot, e.g. "com.example.app" gives "app"; a
            // name with no dot stays whole.
            int index = packageName.lastIndexOf('.');
            if (index != -1) {
                this.shortPackageName = packageName.substring(index + 1);
            }
        }
        // Only names longer than 16 characters are cut, and then to their first 15; a 16-character
        // name is kept as is.
        if (this.shortPackageName.length() > 16) {
            this.shortPackageName = this.shortPackageName.substring(0, 15);
        }
    }

    public final void resetCipherMode() {
        this.cipherMode = 4;
    }

    public final void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getLibraryName() {
        return this.libraryName;
    }
}
