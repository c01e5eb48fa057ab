/*
 * Plays a muted video with MediaPlayer into an OpenGL ES external texture that the caller samples
 * each frame. A video is loaded from a path or URL, or from an in-memory byte array served through
 * the inner DataSource, and is then prepared asynchronously; isReady and the size getters report
 * when preparation has finished. createGLESTexture must run after a load call because it hands a
 * Surface over the new texture to the current player, and updateGLES then latches the newest frame
 * into that texture. releaseVideo and releaseSurface free the player and the GL objects
 * separately.
 */
package jp.telnelor.nativevideoplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class NativeVideoPlayer {

    public static final String TAG = "jp.telnelor.nativevideoplayer.NativeVideoPlayer";

    private boolean free         = false;
    private MediaPlayer mMediaPlayer = null;

    private SurfaceTexture mSurface = null;
    private int mSurfaceTexture = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set whenever the SurfaceTexture signals a new frame and cleared by updateGLES.
     */
    private boolean mNeedUpdate = false;
    /**
     * Becomes true only in the prepared callback; play, pause and stop do nothing before that, and
     * the size getters return 0.
     */
    private boolean mReady = false;

    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /**
     * Serves a whole video held in memory to MediaPlayer by copying slices of one array; close
     * drops the reference to that array.
     */
    private class DataSource extends MediaDataSource {
        private byte[] mBuffer;

        public DataSource(byte[] buffer) {
            mBuffer = buffer;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            // A position at or past the end means end of stream, which MediaDataSource signals
            // with -1.
            if (position >= mBuffer.length) return -1;

            // Clamps the read to the bytes left: with a 100-byte buffer, position 90 and size 20,
            // overrun is 10, so 10 bytes are copied and 10 is returned.
            long newPosition = position + size;
            if (newPosition > mBuffer.length) {
                long overrun = newPosition - mBuffer.length;
                size -= overrun;
            }

            System.arraycopy(mBuffer, (int)position, buffer, offset, size);

            return size;
        }

        @Override
        public long getSize() throws IOException {
            return mBuffer.length;
        }

        @Override
        public void close() throws IOException {
            mBuffer = null;
        }
    }

    public boolean videoWithPath(final String videoURL, final boolean isLoop) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(videoURL);
        } catch (Exception e) {
            Log.d(TAG, "Stream is unreachable");
            e.printStackTrace();
            mediaPlayer.release();
            return false;
        }

        return videoWithMediaPlayer(mediaPlayer, isLoop);
    }

    public boolean videoWithData(byte[] data, boolean isLoop) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(new DataSource(data));
        } catch (Exception e) {
            Log.d(TAG, "Stream is unreachable");
            e.printStackTrace();
            mediaPlayer.release();
            return false;
        }

        return videoWithMediaPlayer(mediaPlayer, isLoop);
    }

    /**
     * Shared tail of both load methods: replaces the current player, resets readiness and the
     * cached size, then starts preparation without blocking, so true only means preparation began.
     */
    private boolean videoWithMediaPlayer(MediaPlayer mediaPlayer, boolean isLoop) {
        mMediaPlayer = mediaPlayer;
        mReady = false;
        mWidth = 0;
        mHeight = 0;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mReady = true;
            }
        });

        try {
            mMediaPlayer.setLooping(isLoop);
            // Both channels are set to zero volume, so the video plays silently.
            mMediaPlayer.setVolume(0f, 0f);
            mMediaPlayer.prepareAsync();
        } catch(Exception e) {
            Log.d(TAG, "Stream is unreachable");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Needs a current GL context on the calling thread and a player already set by videoWithPath
     * or videoWithData, since it calls setSurface on mMediaPlayer.
     */
    public int createGLESTexture() {
        mSurfaceTexture = CreateTexture(GL_TEXTURE_EXTERNAL_OES);
        mSurface = new SurfaceTexture(mSurfaceTexture);
        mSurface.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mNeedUpdate = true;
            }
        });

        Surface surface = new Surface(mSurface);
        mMediaPlayer.setSurface(surface);
        surface.release();

        return mSurfaceTexture;
    }

    public boolean updateGLES() {
        mNeedUpdate = false;
        // updateTexImage copies the newest frame into the texture and must run on the thread whose
        // GL context owns it.
        mSurface.updateTexImage();
        return true;
    }

    public boolean updateVulkan() {
        return false;
    }

    public boolean isReady() {
        return mReady;
    }

    public int getVideoWidth() {
        // The width is read from the player once after preparation and then cached; a zero result
        // is read again on the next call.
        if (mReady && mWidth <= 0) mWidth = mMediaPlayer.getVideoWidth();
        return mWidth;
    }

    public int getVideoHeight() {
        if (mReady && mHeight <= 0) mHeight = mMediaPlayer.getVideoHeight();
        return mHeight;
    }

    public void playVideo() {
        if (!mReady) return;
        try {
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.d(TAG, "Unable to play video");
            e.printStackTrace();
        }
    }

    public void pauseVideo() {
        if (!mReady) return;
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            Log.d(TAG, "Unable to pause video");
            e.printStackTrace();
        }
    }

    /**
     * Stop is done by pausing and rewinding to the start, which keeps the player prepared so
     * playVideo can start it again.
     */
    public void stopVideo() {
        if (!mReady) return;
        try {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        } catch (Exception e) {
            Log.d(TAG, "Unable to stop video");
            e.printStackTrace();
        }
    }

    public void releaseVideo() {
        if (mMediaPlayer != null) {
            try {
                // stop is only called after preparation, since before it the player is not in a
                // state where stop is valid.
                if (mReady) mMediaPlayer.stop();
                mMediaPlayer.setSurface(null);
                mMediaPlayer.release();
            } catch (Exception e) {
                Log.d(TAG, "Unable to release video");
                e.printStackTrace();
            }
            // Cleared even when release threw, so a second call does nothing.
            mMediaPlayer = null;
        }
    }

    public void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        // Texture name 0 means none was created or it was already deleted.
        if (mSurfaceTexture > 0) {
            GLES20.glDeleteTextures(1, new int[] { mSurfaceTexture }, 0);
            mSurfaceTexture = 0;
        }
    }

    /**
     * Generates one texture for the given target with linear filtering and edge clamping, then
     * unbinds it so later GL calls do not change it.
     */
    private static int CreateTexture(int target) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(target, texture[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return texture[0];
    }

    public static boolean isAvailable() {
        return true;
    }
}
