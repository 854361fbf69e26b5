/*
 * Plain holder for one result of the native key routine: an error code, a key version and two byte
 * arrays. The setters store the given references as they are, and toString joins the fields with
 * semicolons for logging.
 */
package com.vivo.seckeysdk.utils;

import util.SecurityLog;

public class NativeResponse {
    private int err;
    private int keyVersion;
    private byte[] output;
    private byte[] pubicKeyHash;

    public int getErr() {
        return this.err;
    }

    public int getKeyVersion() {
        return this.keyVersion;
    }

    public byte[] getOutput() {
        return this.output;
    }

    public byte[] getPubicKeyHash() {
        return this.pubicKeyHash;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    public void setOutput(byte[] output) {
        // A null or empty output is only logged and is still stored, so getOutput can return null.
        if (output == null || output.length == 0) {
            SecurityLog.debug("SecurityKey", "output is null");
        }
        this.output = output;
    }

    public void setPubicKeyHash(byte[] pubicKeyHash) {
        this.pubicKeyHash = pubicKeyHash;
    }

    @Override
    public String toString() {
        String str = ("err:" + this.err + ";") + "key version:" + this.keyVersion + ";";
        if (!(this.output == null || this.output.length == 0)) {
            // Bytes are decoded with the platform default charset. For example, err 0, key version
            // 2 and no arrays give "err:0;key version:2;".
            str = str + "output:" + new String(this.output) + ";";
        }
        if (this.pubicKeyHash == null || this.pubicKeyHash.length == 0) {
            return str;
        }
        return str + "pubicKeyHash:" + new String(this.pubicKeyHash) + ";";
    }
}
