/*
 * Plays a live QingTing channel on the phone through PlayerService against a QingtingStandIn,
 * which is started fresh for each test and records the requests it receives. A broadcast makes the
 * app start PlayerService, and the test builds that service from the intent it started. It then
 * polls the ShadowQTPlayer shadow of the SDK player until its Robolectric MediaPlayer is playing.
 * Last it checks the SDK's first request, the agent's state and the stream URL actually handed to
 * the media player.
 */
package fm.qingting.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.service.PlayerService;

import fm.qingting.sdk.player.QTPlayer;
import fm.qingting.util.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import standin.QingtingStandIn;
import standin.ShadowQTPlayer;

@RunWith(RobolectricTestRunner.class)
public class QtOpenApiAgentTest {

    private QingtingStandIn qingting;

    @Before
    public void setUp() throws Exception {
        qingting = QingtingStandIn.start();
    }

    @After
    public void tearDown() {
        qingting.stop();
    }

    /**
     * PlayerService's calls, as a live channel played on the phone starts them: the SDK builds its tables,
     * reads the client from the manifest and gets a token; its player then plays the channel's HLS stream
     * through the host's media player.
     */
    @Test
    public void aLiveChannelOnThePhonePlaysThroughTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<MusicInfo> music = new ArrayList<>();
        music.add(new MusicInfo("Live 3001", "http://hls.qingting.fm/live/3001.m3u8?", "", "", 0, 0, "", "", "",
                2, 0, "", "", 0, 3001));
        // The device "localPlayer" sends the program to the phone's own player instead of a
        // speaker.
        app.sendBroadcast(new Intent("com.quavidex.wifiaudio.playLiveProgram").putExtra("musicInfoList", music)
                .putExtra("deviceIP", "localPlayer"));
        // Draining the looper runs the app's receiver, which starts PlayerService; that intent is
        // then built into a service here.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowQTPlayer shadow = Shadow.extract(QTPlayer.getInstance());
        // Up to 200 rounds, each sleeping 50 ms of real time and advancing the looper clock 50 ms,
        // for the token request, the stream lookup and the asynchronous prepare.
        for (int i = 0; i < 200 && (shadow.getMediaPlayer() == null || !shadow.getMediaPlayer().isPlaying()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("POST /access?grant_type=client_credentials", qingting.requests().get(0));
        assertTrue(QTPlayerAgent.getInstance().isPlaying());
        assertTrue(shadow.getMediaPlayer().isPlaying());
        // The URL played is not the one in the MusicInfo; it comes back from the SDK with a
        // bitrate and this device's UUID appended.
        assertEquals(DataSource.toDataSource("http://hls.radio.example/live/3001.m3u8?bitrate=24&deviceid="
                + DeviceInfo.getDeviceUuid(app)), shadowOf(shadow.getMediaPlayer()).getDataSource());
    }
}
