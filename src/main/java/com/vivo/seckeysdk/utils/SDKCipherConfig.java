/*
 * Static settings shared by the whole process; each setter overwrites the last value, and both
 * modes stay -1 until set.
 */
package com.vivo.seckeysdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings of the SDK. userConfigs records the settings already made, by setter name.
 */
public final class SDKCipherConfig {
    public static Map<String, Object> userConfigs = new HashMap<String, Object>();
    private static int currentProtectionMode = -1;
    private static String securityModeName;
    private static int securityMode = -1;

    private SDKCipherConfig() {
    }

    public static void setCurrentProtectionMode(int mode) {
        currentProtectionMode = mode;
        // Only this setter records into userConfigs; setSecurityMode does not.
        userConfigs.put("setCurrentProtectionMode", mode);
    }

    public static void setSecurityMode(String name, int mode) {
        securityModeName = name;
        securityMode = mode;
    }
}
