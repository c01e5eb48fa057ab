/*
 * Reads the signing certificates of the app running in the current Unity activity and turns each
 * one into an uppercase hex SHA-1 digest string. getApkSignature picks the platform API by SDK
 * level, the array overload of signatureDigest hashes every non-null certificate, and fromBytes
 * does the hex encoding; toByteArray converts hex text back to bytes.
 */
package jp.telnelor.mydrama;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ApkSignature {

    private static final char[] DIGITS =
            "0123456789ABCDEF".toCharArray();

    /**
     * Returns one digest per certificate, or an empty array when the package manager cannot find
     * this app's own package name.
     */
    public static String[] getApkSignature() {
        Activity activity = UnityPlayer.currentActivity;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo;
            List<String> signDigests;
            // From Android P, SigningInfo replaces the older signatures field; with several
            // signers the current signer set is hashed, otherwise the single signer's certificate
            // history, which may also list rotated past certificates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signing = packageInfo.signingInfo;
                if (signing.hasMultipleSigners()) {
                    signDigests = signatureDigest(signing.getApkContentsSigners());
                } else {
                    signDigests = signatureDigest(signing.getSigningCertificateHistory());
                }
            } else {
                packageInfo= pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                signDigests = signatureDigest(packageInfo.signatures);
            }
            return signDigests.toArray(new String[0]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new String[]{};
    }

    private static String signatureDigest(Signature sign) {
        byte[] signature = sign.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            return fromBytes(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static List<String> signatureDigest(Signature[] sign) {
        List<String> list = new ArrayList<String>();
        for (Signature signature : sign) {
            if (signature != null) {
                list.add(signatureDigest(signature));
            }
        }
        return list;
    }

    /**
     * Each byte yields two characters, high nibble first; the mask drops sign extension, so byte
     * 0xAB (int -85) gives -6 & 15 = 10 and -85 & 15 = 11, written as "AB".
     */
    public static final String fromBytes(byte[] bytes) {
        StringBuilder hex = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i];
            hex.append(DIGITS[b >> 4 & 15]).append(DIGITS[b & 15]);
        }

        return hex.toString();
    }

    /**
     * Two hex characters form one byte, so "0A1F" becomes {10, 31}; an odd length is rejected
     * before anything is allocated.
     */
    public static final byte[] toByteArray(String hexString) {
        int len = hexString.length();

        if (len % 2 != 0) {
            throw new IllegalArgumentException("Input string must contain an even number of characters");
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}
