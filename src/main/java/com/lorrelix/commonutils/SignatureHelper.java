/*
 * Computes MD5 and SHA-1 fingerprints of a package's first signature, formatted as uppercase hex
 * byte pairs joined by colons. Both methods share getSignature and return null on any failure.
 * That includes an unknown package or one with no signatures, because the null signature then
 * throws inside the try.
 */
package com.lorrelix.commonutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Fetch the signature from APK
 *
 */
public class SignatureHelper {

    private static Signature getSignature(Context context, String packageName) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length < 1)
            return null;
        // Only the first signature is used when several are present.
        return signatures[0];
    }

    public static String getMd5(Context context, String packageName) {
        try {
            Signature signature = getSignature(context, packageName);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255. Byte -6 becomes 250,
                // giving FA, while byte 10 gives A, which is padded to 0A below.
                String hex = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                if (hex.length() == 1)
                    sb.append("0");
                sb.append(hex);
                // Colons go between bytes only, so the 16-byte MD5 digest gives 47 characters.
                if (i != digest.length - 1)
                    sb.append(":");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSha1(Context context, String packageName) {
        try {
            Signature signature = getSignature(context, packageName);
            // Same formatting as getMd5; the 20-byte digest gives 59 characters.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] digest = messageDigest.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                if (hex.length() == 1)
                    sb.append("0");
                sb.append(hex);
                if (i != digest.length - 1)
                    sb.append(":");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
