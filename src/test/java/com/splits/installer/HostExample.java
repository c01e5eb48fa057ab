/*
 * Runs each plug-in part end to end in one Robolectric test and prints what it gives back instead
 * of asserting it. It sets UnityPlayer.currentActivity before any plug-in call. Then it clicks
 * both buttons of the dialog row, installs the package with signers read from the certificate
 * files, prints ApkSignature's digests, loads the video through NativeVideoPlayer by path and by
 * bytes, and resolves the two notification icon ids. The video and certs system properties must
 * both be set; if either is missing, the run fails with an exception.
 */
package com.splits.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dialog.widget.DlgTwoBtn;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import jp.telnelor.mydrama.ApkSignature;
import jp.telnelor.nativevideoplayer.NativeVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start: does Unity's part (sets UnityPlayer.currentActivity, calls the plug-in
 * classes) and Android's host part under Robolectric, and prints what each job gives back.
 * Run: mvn -q test -Dtest=HostExample -Dvideo=FILE -Dcerts=CERT1[,CERT2]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Set by the create listener to the MediaPlayer created most recently, so play() can read the
     * state of the player that NativeVideoPlayer builds internally.
     */
    private MediaPlayer mp;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Resources res = activity.getResources();

        DlgTwoBtn row = (DlgTwoBtn) LayoutInflater.from(activity).inflate(R.layout.dlg_two_btn, null);
        activity.setContentView(row);
        List<String> ran = new ArrayList<>();
        row.setCancelText("Cancel");
        row.setSureText("Install");
        row.setCancelColor(Color.GRAY);
        row.setSureColor(Color.BLUE);
        row.setCancelClick(v -> ran.add("cancel"));
        row.setSureClick(v -> ran.add("sure"));
        // Both buttons add to one shared list, so the printed lists grow in click order: [cancel]
        // after the first click, then [cancel, sure].
        for (int id : new int[] {R.id.dlg_two_btn_cancel, R.id.dlg_two_btn_sure}) {
            TextView button = row.findViewById(id);
            button.performClick();
            // %08X prints the ARGB colour as eight hex digits, with alpha first.
            System.out.printf("dialog %s: text=%s colour=#%08X handlers run=%s%n",
                    res.getResourceEntryName(id), button.getText(), button.getCurrentTextColor(), ran);
        }

        // The certs property holds comma-separated certificate file paths; each file's raw bytes
        // become one Signature, kept in the given order.
        String[] certs = System.getProperty("certs").split(",");
        Signature[] signers = new Signature[certs.length];
        for (int i = 0; i < certs.length; i++) {
            signers[i] = new Signature(Files.readAllBytes(Paths.get(certs[i])));
        }
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
        // A new SigningInfo whose shadow holds the signers is attached, and reinstalling the
        // PackageInfo makes the package manager report these signers for the activity's package.
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(signers);
        shadowOf(pm).installPackage(info);
        for (String digest : ApkSignature.getApkSignature()) {
            System.out.println("signature SHA-1: " + digest);
        }

        String video = System.getProperty("video");
        byte[] bytes = Files.readAllBytes(Paths.get(video));
        // The shadow only opens sources that have registered MediaInfo: 5000 ms of duration and no
        // preparation delay. The "MediaDataSource" key covers the load from bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new MediaInfo(5000, 0));
        // Each new MediaPlayer's shadow gets a 640x360 size, which the video width and height
        // printed in play() then report.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mp = created;
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        play("path", player -> player.videoWithPath(video, true));
        play("data", player -> player.videoWithData(bytes, true));
        // No MediaInfo is registered for this path, so the load cannot open it and prints false.
        System.out.println("video unserved path: "
                + new NativeVideoPlayer().videoWithPath(video + ".unserved", false));

        // These ids come from the icon module's own R class and are resolved through the
        // activity's resources.
        System.out.println("icon notification: "
                + res.getResourceEntryName(jp.telnelor.botification_icon.R.drawable.notification));
        System.out.println("icon notification_small: "
                + res.getResourceEntryName(jp.telnelor.botification_icon.R.drawable.notification_small));
    }

    /**
     * Runs one load, play, pause, stop and release cycle on a new NativeVideoPlayer and prints
     * each state; load picks the path or byte source, and its boolean result is printed. Reading
     * mp relies on the create listener having captured the player made during load.
     */
    private void play(String how, Predicate<NativeVideoPlayer> load) {
        NativeVideoPlayer player = new NativeVideoPlayer();
        System.out.println("video " + how + ": loaded=" + load.test(player)
                + " texture=" + player.createGLESTexture() + " updated=" + player.updateGLES());
        // Preparation completes only when the main looper runs its queued tasks, so readiness and
        // size are read after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("video " + how + ": ready=" + player.isReady()
                + " size=" + player.getVideoWidth() + "x" + player.getVideoHeight());
        player.playVideo();
        System.out.println("video " + how + ": play -> playing=" + mp.isPlaying());
        player.pauseVideo();
        System.out.println("video " + how + ": pause -> playing=" + mp.isPlaying());
        player.stopVideo();
        // The looper is idled again before the stopped state and position are read; the unit test
        // shows the player paused at position 0 at this point.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("video " + how + ": stop -> playing=" + mp.isPlaying()
                + " position=" + mp.getCurrentPosition());
        player.releaseVideo();
        player.releaseSurface();
        // The shadow's state shows what release left the MediaPlayer in; the unit test expects
        // END.
        System.out.println("video " + how + ": released -> " + shadowOf(mp).getState());
    }
}
