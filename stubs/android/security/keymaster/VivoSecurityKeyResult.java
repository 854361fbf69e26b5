/*
 * Stand-in for the vendor framework's keymaster result class, which is part of the phone's system
 * image and can't be had here. security.key.SecurityKeyProxy only tests results with instanceof
 * and reads these fields; the service behind it stays absent, so no instance is ever made.
 */
package android.security.keymaster;

public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public int needUpdateKey;
}
