package common;

import android.content.Context;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * The parser of the client token (the securityLevelProtocol of SecurityKeyCipher). The token is
 * issued, encoded, by the vendor's key platform; its format can't be had here, so no token is
 * decoded: load refuses every token and no cipher mode, key or setting comes from one.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static DeviceUtils load(Context context, String token) throws SecurityKeyException {
        // Always throws with code 103, so every token is treated as invalid input and no instance
        // is ever returned.
        throw new SecurityKeyException("client token can not be verified", 103);
    }

    public static int getModeByToken(Context context, String token) {
        // Unknown for every token, matching load's refusal.
        return SecurityKeyCipher.SK_MODE_UNKOWN;
    }

    public static String protectionModeName(int mode) {
        // Just the number as text: mode 2 gives "2".
        return String.valueOf(mode);
    }

    // Only a verified token gives an instance, so these never answer here.
    public int getCipherMode() {
        return SecurityKeyCipher.SK_MODE_UNKOWN;
    }

    public String getSecurityModeName() {
        return null;
    }

    public byte[] getProtocolConfigBytes() {
        return null;
    }
}
