package com.torviria.resmap;

import android.app.Dialog;

import com.torviria.resmap.map.DeviceResMap;

/**
 * Keeps the resource maps in step with the display: each new dialog re-reads the device form,
 * night mode and theme state before its resources are looked up.
 */
public class ConfigMonitor {
    /**
     * A single instance serves the whole process; get() always returns this same object.
     */
    private static final ConfigMonitor INSTANCE = new ConfigMonitor();

    public static ConfigMonitor get() {
        return INSTANCE;
    }

    /**
     * Uses the dialog's own context, so the refresh reads that window's configuration before its
     * resources are resolved.
     */
    public void onDialogCreate(Dialog dialog) {
        DeviceResMap.get(dialog.getContext()).refreshDeviceConfig(dialog.getContext());
    }
}
