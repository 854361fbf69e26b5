package com.vivo.seckeysdk.utils;

/**
 * One call into the native library (SDKCipherNative.execute); the library reads its fields.
 */
public class NativeRequest {
    /**
     * There are no getters because the native library reads these fields. Renaming a field breaks
     * that read.
     */
    private int operateType;
    private int encryptType;
    private int keyVersion;
    private byte[] data;

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
