/*
 * Stands for the SDK's native player library (libqtplayer), which can't be had here: QTPlayer's native
 * methods play through the host's android.media.MediaPlayer (Robolectric's) and report its states back
 * through QTPlayer.postEventFromNative, as the library does. robolectric.properties instruments
 * fm.qingting.sdk.player (so System.loadLibrary is skipped) and names this shadow.
 */
package standin;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import fm.qingting.sdk.player.QTPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = QTPlayer.class, isInAndroidSdk = false)
public class ShadowQTPlayer {

    // The library's states (QTPlayer.NativePlayerEventHandler).
    static final int MEDIA_STATE_ERROR = 0, MEDIA_STATE_PREPARED = 3, MEDIA_STATE_STARTED = 4,
            MEDIA_STATE_PAUSED = 5, MEDIA_STATE_COMPLETED = 6;

    /**
     * Every MediaPlayer call from native_setDataSource runs on the main looper through this
     * handler, never on the caller's thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The object given to native_setup, passed back as the first argument of each event so
     * QTPlayer can tell which player it came from; null until then.
     */
    private Object playerRef;
    private MediaPlayer mediaPlayer;

    /** The media player of the stream being played (null before the first). */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Implementation
    protected void native_setup(Object QTPlayerThis) {
        playerRef = QTPlayerThis;
    }

    /** Called from QTPlayer's consumer thread; the player runs on the main looper. */
    @Implementation
    protected void native_setDataSource(final String url) {
        handler.post(new Runnable() {
            public void run() {
                // The earlier stream's player is released, so only one player is alive per shadow.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // ShadowMediaPlayer only accepts sources it has info for: an .m3u8 stream gets
                // Integer.MAX_VALUE ms, so it never completes, others 600000 ms, with no prepare
                // delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                        new ShadowMediaPlayer.MediaInfo(url.contains(".m3u8") ? Integer.MAX_VALUE : 600000, 0));
                mediaPlayer.setOnPreparedListener(mp -> post(MEDIA_STATE_PREPARED));
                mediaPlayer.setOnCompletionListener(mp -> post(MEDIA_STATE_COMPLETED));
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    post(MEDIA_STATE_ERROR);
                    // Returning true keeps MediaPlayer from also calling the completion listener
                    // after an error.
                    return true;
                });
                try {
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // A source that can't be set is reported as an error instead of throwing on
                    // the looper.
                    post(MEDIA_STATE_ERROR);
                }
            }
        });
    }

    @Implementation
    protected void native_start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            post(MEDIA_STATE_STARTED);
        }
    }

    @Implementation
    protected void native_pause() {
        // Pausing when nothing plays changes nothing and posts no event.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            post(MEDIA_STATE_PAUSED);
        }
    }

    @Implementation
    protected void native_seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
            // A seek is reported as STARTED, so playback counts as running again.
            post(MEDIA_STATE_STARTED);
        }
    }

    @Implementation
    protected int native_getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Implementation
    protected int native_getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Implementation
    protected boolean native_isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void post(int what) {
        // The event goes through QTPlayer's postEventFromNative by reflection, with the extra int
        // 0 and a null string.
        ReflectionHelpers.callStaticMethod(QTPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, playerRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null));
    }
}
