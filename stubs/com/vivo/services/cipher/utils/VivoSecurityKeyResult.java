/*
 * Stand-in for the result class of the vendor's cipher service, which is part of the phone's system
 * image and can't be had here. security.key.SecurityKeyProxy only tests results with instanceof
 * and reads these fields; the service itself stays absent, so no instance is ever made.
 */
package com.vivo.services.cipher.utils;

public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public int needUpdateKey;
}
