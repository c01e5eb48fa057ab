/*
 * Checks NativeVideoPlayer against Robolectric's ShadowMediaPlayer: loading by path or bytes,
 * preparation that completes only when the main looper idles, playback state changes, its private
 * byte-array source, and texture creation and release. setUp registers MediaInfo for both sources
 * and a create listener that stores each new MediaPlayer in mp and sizes it 320x240. This lets the
 * tests inspect the player that NativeVideoPlayer builds internally.
 */
package jp.telnelor.nativevideoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoPlayerTest {
    /**
     * JUnit creates a new test instance for each test method, so every test starts with its own
     * player.
     */
    private final NativeVideoPlayer player = new NativeVideoPlayer();
    private MediaPlayer mp;

    @Before
    public void setUp() {
        // Sources without registered MediaInfo fail to open; 5000 is the duration in ms and 0 the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mp = created;
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
    }

    /**
     * Runs the main looper's queued tasks, which is when a pending preparation completes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pathVideoGetsReadyMutedAndLoopingAndPlaysPausesStops() {
        assertTrue(player.videoWithPath("clip.mp4", true));
        // Playing before preparation ends leaves the player not ready and its width at 0.
        player.playVideo();
        assertFalse(player.isReady());
        assertEquals(0, player.getVideoWidth());
        // With the second argument true, the MediaPlayer loops and both channel volumes are 0.
        assertTrue(mp.isLooping());
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(mp).getRightVolume(), 0f);
        idle();
        assertTrue(player.isReady());
        assertEquals(State.PREPARED, shadowOf(mp).getState());
        assertEquals(320, player.getVideoWidth());
        assertEquals(240, player.getVideoHeight());
        player.playVideo();
        assertEquals(State.STARTED, shadowOf(mp).getState());
        // The position is set to 1200 ms so the test can see stop reset it to 0 once the looper
        // idles.
        shadowOf(mp).setCurrentPosition(1200);
        player.pauseVideo();
        assertEquals(State.PAUSED, shadowOf(mp).getState());
        player.stopVideo();
        idle();
        // After stop and idling, the MediaPlayer is paused, not stopped, and its position is back
        // at 0.
        assertEquals(State.PAUSED, shadowOf(mp).getState());
        assertEquals(0, mp.getCurrentPosition());
        player.releaseVideo();
        assertEquals(State.END, shadowOf(mp).getState());

        // Reloading after release creates a new MediaPlayer, which mp now holds. The width is set
        // to 640 before idling and is reported only after idling, while readiness and size read
        // false and 0 until then.
        assertTrue(player.videoWithPath("clip.mp4", false));
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 640);
        assertFalse(player.isReady());
        assertEquals(0, player.getVideoWidth());
        idle();
        assertEquals(640, player.getVideoWidth());
    }

    @Test
    public void anUnopenableSourceReturnsFalse() {
        // No MediaInfo is registered for this name, so the load fails and returns false.
        assertFalse(player.videoWithPath("nothing-serves-this.mp4", false));
    }

    @Test
    public void dataVideoGetsReadyAndItsSourceReadsTrimsAndEnds() throws Exception {
        assertTrue(player.videoWithData(new byte[100], false));
        idle();
        assertTrue(player.isReady());

        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // DataSource is a private inner class, so it is built by reflection, with the outer player
        // as the constructor's first argument.
        Class<?> type = Class.forName(NativeVideoPlayer.class.getName() + "$DataSource");
        Constructor<?> make = type.getDeclaredConstructor(NativeVideoPlayer.class, byte[].class);
        make.setAccessible(true);
        MediaDataSource source = (MediaDataSource) make.newInstance(player, data);
        byte[] out = new byte[20];
        // Reading 4 bytes from position 10 into offset 1 fills out[1..4] with 10..13 and leaves
        // out[0] at 0.
        assertEquals(4, source.readAt(10, out, 1, 4));
        assertArrayEquals(new byte[] {0, 10, 11, 12, 13}, java.util.Arrays.copyOf(out, 5));
        // Only 10 of the 100 bytes remain from position 90, so a 20-byte request returns 10, and
        // byte 99 lands in out[9].
        assertEquals(10, source.readAt(90, out, 0, 20));
        assertEquals(99, out[9]);
        // A read at or past the end returns -1, MediaDataSource's end-of-stream value.
        assertEquals(-1, source.readAt(100, out, 0, 1));
        assertEquals(-1, source.readAt(150, out, 0, 1));
    }

    @Test
    public void textureIsCreatedUpdatedAndReleased() {
        player.videoWithPath("clip.mp4", false);
        int texture = player.createGLESTexture();
        assertTrue(texture > 0);
        assertTrue(player.updateGLES());
        player.releaseSurface();
        // The field is read as an int, and after releaseSurface it holds 0.
        assertEquals(0, (int) ReflectionHelpers.getField(player, "mSurfaceTexture"));
    }
}
