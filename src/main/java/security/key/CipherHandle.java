/*
 * Holds one caller's settings for the key service (context, a package-derived tag, identifiers,
 * mode numbers, timestamps and packed key version flags) next to a SecurityKeyProxy that each
 * handle builds and returns from getEngine. Every setter only stores its value, except
 * setPackageName, which also derives the short tag that getKeyToken returns. Some getters read
 * fields filled by setters with different names, so match them by field: setKeyInfo feeds
 * getAppSignHash, and setServerKeyId feeds getId.
 */
package security.key;

import android.content.Context;
import android.text.TextUtils;

import cipher.platform.SecurityKeyOperations;

public final class CipherHandle {
    private Context context;
    private String appId;
    private String className;
    private String processName;
    private String detail;
    private String summary;

    /**
     * Derived from className by setPackageName and null until that call.
     */
    private String tag;
    private int priority;
    private int flags;
    /**
     * Stays 0 until resetKeys sets it to 2, and getTeeState reads it.
     */
    private int state;
    private int level;

    private long timestamp;
    private SecurityKeyOperations cipherProxy;
    private long deadline;

    /**
     * Until they are set, getLastKeyRequestTime returns Long.MAX_VALUE and getRealCipherMode
     * returns 2. The proxy is built here but not initialised, so its init needs a Context before
     * operations can name the caller.
     */
    public CipherHandle() {
        deadline = Long.MAX_VALUE;
        level = 2;
        cipherProxy = new SecurityKeyProxy();

    }

    public final SecurityKeyOperations getEngine() {
        return cipherProxy;
    }

    public final void setRealCipherMode(int level) {
        this.level = level;
    }

    public final void setLastKeyRequestTime(long deadline) {
        this.deadline = deadline;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    // Picks the byte of the flags that belongs to the given key type (1, 2 or 4)
    public final int getKeyVersion(int keyType) {
        // Example: flags 0x00030201 give 1 for type 1, 2 for type 2 and 3 for type 4, and any
        // other type, such as 3, gives 0.
        int value;
        switch(keyType) {
            case 1:
                value = this.flags;
                value &= 255;
                break;
            case 2:
                value = this.flags;
                value >>= 8;
                value &= 255;
                break;
            case 4:
                value = this.flags;
                value >>= 16;
                value &= 255;
                break;
            default:
                value = 0;
        }

        return value;
    }

    public final void setLastAesTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setUniqueId(String appId) {
        this.appId = appId;
    }

    public final void setKeyVersionFlags(int flags) {
        this.flags = flags;
    }

    public final String getUniqueId() {
        return this.appId;
    }

    public final void setCipherMode(int priority) {
        this.priority = priority;
    }

    public final void setKeyInfo(String summary) {
        this.summary = summary;
    }

    public final void setServerKeyId(String detail) {
        this.detail = detail;
    }

    public final String getAppSignHash() {
        return this.summary;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getId() {
        return this.detail;
    }

    public final int getRealCipherMode() {
        return this.level;
    }

    public final long getLastAesTime() {
        return this.timestamp;
    }

    public final void setHeaderName(String processName) {
        this.processName = processName;
    }

    public final String getHeaderName() {
        return this.processName;
    }

    public final int getCipherMode() {
        return this.priority;
    }

    public final void setPackageName(String className) {
        this.className = className;
        String tag = className;
        if (className != null && !TextUtils.isEmpty(className)) {
            // 46 is the char code of '.', so "com.example.Main" yields "Main", and a name with no
            // dot is kept whole.
            int lastDot = className.lastIndexOf(46);
            if (lastDot != -1) {
                tag = className.substring(lastDot + 1);
            }
        } else {
            tag = "unknown";
        }

        this.tag = tag;
        // A tag of up to 16 characters is kept. A longer one keeps only its first 15, so a
        // 20-character tag becomes 15 characters.
        if (this.tag.length() > 16) {
            this.tag = this.tag.substring(0, 15);
        }

    }

    public final String getPackageName() {
        return this.className;
    }

    public final void resetKeys() {
        this.state = 2;
    }

    public final int getTeeState() {
        return this.state;
    }

    public final String getKeyToken() {
        return this.tag;
    }

    public final long getLastKeyRequestTime() {
        return this.deadline;
    }
}
