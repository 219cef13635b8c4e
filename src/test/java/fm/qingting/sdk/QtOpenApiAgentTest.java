package fm.qingting.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.MediaInfo;
import fm.qingting.sdk.model.v6.QTAccessToken;
import fm.qingting.sdk.player.QTPlayer;
import fm.qingting.util.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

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
     * PlayerService's calls: the SDK builds its tables, reads the client from the manifest and gets a token;
     * its player then plays a live channel's HLS stream through the host's media player.
     */
    @Test
    public void initGetsATokenAndThePlayerPlaysALiveChannel() throws Exception {
        final List<QTResponse> answers = new ArrayList<>();
        QtOpenApiAgent.getInstance().init(RuntimeEnvironment.getApplication(), new QTCallback() {
            @Override
            public void onQTCallback(QTResponse resp) {
                answers.add(resp);
            }
        }, QTRequest.RequestVersion.V6);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertEquals(QTResponse.ResultCode.SUCCESS, answers.get(0).getResultCode());
        assertTrue(((QTAccessToken) answers.get(0).getResult()).isValid());
        assertEquals("POST /access?grant_type=client_credentials", qingting.requests().get(0));

        QTPlayerAgent player = QTPlayerAgent.getInstance();
        player.init(RuntimeEnvironment.getApplication());
        LiveChannelInfo channel = new LiveChannelInfo();
        MediaInfo media = new MediaInfo();
        media.setmId(3001);
        channel.setmMediaInfo(media);
        player.playLiveRadio(channel, 24);
        ShadowQTPlayer shadow = Shadow.extract(QTPlayer.getInstance());
        for (int i = 0; i < 100 && (shadow.getMediaPlayer() == null || !shadow.getMediaPlayer().isPlaying()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.isPlaying());
        assertTrue(shadow.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource("http://hls.radio.example/live/3001.m3u8?bitrate=24&deviceid="
                + DeviceInfo.getDeviceUuid(RuntimeEnvironment.getApplication())),
                shadowOf(shadow.getMediaPlayer()).getDataSource());
    }
}
