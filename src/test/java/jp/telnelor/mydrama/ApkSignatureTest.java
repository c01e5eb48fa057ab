/*
 * Checks ApkSignature.getApkSignature against the activity's package, reinstalled in Robolectric's
 * package manager with chosen signers. Several current signers come back in order, a single signer
 * gives its signing history instead, and a removed package gives an empty array. It also checks
 * the hex helpers fromBytes and toByteArray. setUp gives each test a fresh activity in
 * UnityPlayer.currentActivity before any lookup.
 */
package jp.telnelor.mydrama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkSignatureTest {
    /**
     * Upper-case hex strings the tests expect getApkSignature to return for the signatures that
     * sig() builds from "abc", "abcd" and "hello".
     */
    private static final String ABC = "A9993E364706816ABA3E25717850C26C9CD0D89D";
    private static final String ABCD = "81FE8BFE87576C3ECB22426F8E57847382917ACF";
    private static final String HELLO = "AAF4C61DDCC5E8A2DABEDE0F3B482CD9AEA9434D";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Replaces the activity's package with one carrying the given signers; a non-null history
     * becomes the past signing certificates, which the one-signer case reports.
     */
    private void install(Signature[] signers, Signature[] history) throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
        pi.signingInfo = new SigningInfo();
        shadowOf(pi.signingInfo).setSignatures(signers);
        if (history != null) shadowOf(pi.signingInfo).setPastSigningCertificates(history);
        shadowOf(pm).installPackage(pi);
    }

    private static Signature sig(String text) {
        // getBytes uses the default charset; these ASCII texts give the same bytes in any
        // ASCII-compatible charset.
        return new Signature(text.getBytes());
    }

    @Test
    public void severalSignersGiveTheCurrentSignersInOrder() throws Exception {
        install(new Signature[] {sig("abc"), sig("abcd")}, null);
        assertArrayEquals(new String[] {ABC, ABCD}, ApkSignature.getApkSignature());
    }

    @Test
    public void oneSignerGivesItsSigningHistory() throws Exception {
        install(new Signature[] {sig("hello")}, new Signature[] {sig("abc"), sig("hello")});
        // With one signer the result follows the history, not the signers: "abc" comes first even
        // though only "hello" signs now.
        assertArrayEquals(new String[] {ABC, HELLO}, ApkSignature.getApkSignature());
    }

    @Test
    public void aFailedPackageLookupGivesAnEmptyArray() {
        // With the package gone the lookup fails, and getApkSignature returns an empty array
        // instead of throwing.
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        assertEquals(0, ApkSignature.getApkSignature().length);
    }

    @Test
    public void hexRoundTripsHighBytesAndRejectsOddLength() {
        // Bytes from 0x80 up are negative in Java, so the array checks that fromBytes writes
        // (byte) 0xab as AB, with no sign digits.
        byte[] bytes = {0x00, 0x0f, 0x7f, (byte) 0x80, (byte) 0xab, (byte) 0xff};
        assertEquals("000F7F80ABFF", ApkSignature.fromBytes(bytes));
        assertArrayEquals(bytes, ApkSignature.toByteArray("000F7F80ABFF"));
        // Lower-case hex decodes to the same bytes as upper-case.
        assertArrayEquals(bytes, ApkSignature.toByteArray("000f7f80abff"));
        try {
            ApkSignature.toByteArray("ABC");
            throw new AssertionError("odd-length text was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
