/*
 * Stand-in for the device's build-information class android.os.FtBuild, which only the vendor's
 * system image has. Off such a device the OS name and version are unknown: both are empty.
 */
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    public static String getOsName() {
        return "";
    }

    public static String getOsVersion() {
        return "";
    }
}
