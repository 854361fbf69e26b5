package com.vivo.seckeysdk.utils;

import com.vivo.seckeysdk.SecurityKeyCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The SDK's data package: a header (the key name, its key version and the package type) followed
 * by the cipher data. Bytes: length of the name, the name in UTF-8, key version, type, data; so
 * the header bytes are the start of the whole package.
 */
public class ProtocolPackage {
    private final String headerName;
    private final int keyVersion;
    private final int type;
    private final byte[] data;

    public ProtocolPackage(String headerName, int keyVersion, int type, byte[] data) {
        this.headerName = headerName;
        this.keyVersion = keyVersion;
        this.type = type;
        this.data = data;
    }

    public static ProtocolPackage buildProtocolPackage(byte[] bytes) throws SecurityKeyException {
        // Rejects null input, fewer than three bytes, a zero name length, or a name length leaving
        // no room for the version and type bytes. For example, name length 4 needs at least 7
        // bytes.
        if (bytes == null || bytes.length < 3 || bytes[0] == 0 || bytes.length < (bytes[0] & 0xFF) + 3) {
            throw new SecurityKeyException("invalid data package", 184);
        }
        // The length byte is read unsigned, so names run 1..255 bytes.
        int nameLength = bytes[0] & 0xFF;
        return new ProtocolPackage(new String(bytes, 1, nameLength, StandardCharsets.UTF_8),
                bytes[nameLength + 1] & 0xFF, bytes[nameLength + 2] & 0xFF,
                Arrays.copyOfRange(bytes, nameLength + 3, bytes.length));
    }

    public byte[] getHeaderbytes() {
        byte[] name = headerName.getBytes(StandardCharsets.UTF_8);
        byte[] header = new byte[name.length + 3];
        // Length, version and type are one byte each. Only names of 1..255 UTF-8 bytes, and
        // versions and types in 0..255, read back unchanged.
        header[0] = (byte) name.length;
        System.arraycopy(name, 0, header, 1, name.length);
        header[name.length + 1] = (byte) keyVersion;
        header[name.length + 2] = (byte) type;
        return header;
    }

    public byte[] getbytes() {
        return concat(getHeaderbytes(), data);
    }

    protected static byte[] concat(byte[] first, byte[] second) {
        // A null data part yields the header alone.
        if (second == null) {
            return first;
        }
        byte[] bytes = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        return bytes;
    }

    public String getHeaderName() {
        return headerName;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getCipherData() {
        // This is the same array as getData, held by reference.
        return data;
    }

    // The engine mode that made the package, told by its key name: the fixed key, the soft
    // (SDK or platform) keys named jnisgmain, or else the TEE.
    public int getCipherMode() {
        if (headerName.startsWith("fixedKey@")) {
            return SecurityKeyCipher.SK_MODE_FIXED;
        }
        return headerName.startsWith("jnisgmain") ? SecurityKeyCipher.SK_MODE_SOFT : SecurityKeyCipher.SK_MODE_TEE;
    }

    public static String kv2EnvStr(int keyVersion) {
        return "kv" + keyVersion;
    }

    @Override
    public String toString() {
        return "{name=" + headerName + ", kv=" + keyVersion + ", type=" + type + ", dataLength="
                + (data == null ? 0 : data.length) + "}";
    }
}
