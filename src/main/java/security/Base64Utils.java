package security;

import android.content.Context;
import android.content.pm.Signature;
import android.util.Base64;

import com.vivo.seckeysdk.utils.SDKCipherNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the security-key SDK: Base64 and SHA-256 text, the JSON parameter of the platform
 * engine, and the look-ups that the native library asks for.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    // Both engines encode the fast-sign input with this same flavour, so either can verify it.
    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks Base64 would otherwise insert every 76 characters, so
        // the text is always one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return encode(data);
    }

    // Printable form of data that failed to decode, for the error report.
    public static byte[] transform(byte[] data) {
        // The same NO_WRAP flavour as encode, but returned as bytes rather than a String.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    // Lower-case hex SHA-256 of the data.
    public static String hash(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this null is not expected in practice.
            return null;
        }
    }

    // Null when the file can't be read.
    public static String computeSha256(File file) {
        try {
            // readAll closes the file stream on every path, including when reading fails partway.
            return hash(readAll(new FileInputStream(file)));
        } catch (IOException e) {
            return null;
        }
    }

    // The JSON object {key: value} that PlatformCipher's *WithParams methods read.
    public static String getStringParam(String key, int value) {
        try {
            // When put throws, the caller gets the empty object {} instead of an exception.
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    // The certificates that sign an APK's manifest (v1 signature), or null if it is unsigned.
    public static Signature[] getApkSignatures(String apkPath)
            throws IOException, CertificateEncodingException {
        // The jar is closed on every path, the early null returns included.
        try (JarFile jar = new JarFile(apkPath)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            // The certificates are known only once the entry has been read through.
            readAll(jar.getInputStream(entry));
            Certificate[] certificates = entry.getCertificates();
            if (certificates == null) {
                return null;
            }
            // One Signature per certificate, in the order the entry reports them, each built from
            // its encoded form.
            Signature[] signatures = new Signature[certificates.length];
            for (int i = 0; i < certificates.length; i++) {
                signatures[i] = new Signature(certificates[i].getEncoded());
            }
            return signatures;
        }
    }

    public static String readSubstrateEntry(Context context, String path) throws IOException {
        // The whole file is read into memory and decoded as UTF-8.
        return new String(readAll(new FileInputStream(path)), StandardCharsets.UTF_8);
    }

    // The folders where the system looks for native libraries.
    public static String[] getSoSearchPaths() {
        String paths = System.getProperty("java.library.path");
        // Null when the property is unset; otherwise split on the platform separator, which is ':'
        // on Android.
        return paths == null ? null : paths.split(File.pathSeparator);
    }

    public static void resetSoState() {
        // The flag is static, so this affects every user of SDKCipherNative in the process.
        SDKCipherNative.isLoadSoOK = false;
    }

    /**
     * Always closes the stream it is given, so callers pass a fresh stream and must not use it
     * afterwards.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints a byte as two unsigned lower-case digits: (byte) -1 gives ff, 10 gives
            // 0a, so a 32-byte digest gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
