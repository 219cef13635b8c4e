package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.dlna.DLNAContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PandoraStandIn;
import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PandoraTest {

    private PandoraStandIn pandora;
    private AppHost host;
    private SpeakerStandIn speaker;

    @Before
    public void setUp() throws Exception {
        pandora = new PandoraStandIn();
        pandora.start();
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.69");
        speaker = host.speakers.get(0);
    }

    @After
    public void tearDown() {
        DLNAContainer.getInstance().clear();
        host.stop();
        pandora.stop();
    }

    @Test
    public void theLicenceIsRefusedAndSignInStaysOff() throws Exception {
        PandoraMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_pandora), PandoraMainActivity.class);
        String refused = main.getString(R.string.licensing_invalid);
        CloudWait.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.findViewById(R.id.tv_login).isClickable());
    }

    @Test
    public void behindTheLicenceSignsInListsStationsAndPlaysATrack() throws Exception {
        PandoraMainActivity main = signIn("open sesame");
        PandoraStationActivity stations = CloudWait.next(main, PandoraStationActivity.class);
        ListView stationList = stations.findViewById(R.id.lv_station);
        CloudWait.until(() -> stationList.getAdapter().getCount() == 2);
        stationList.performItemClick(null, 0, 0);

        PandoraTrackActivity tracks = CloudWait.next(stations, PandoraTrackActivity.class);
        ListView trackList = tracks.findViewById(R.id.lv_track);
        // The playlist's advert has no song and is left out.
        CloudWait.until(() -> trackList.getAdapter().getCount() == 2);
        assertEquals("Jazz Radio", ((TextView) tracks.findViewById(R.id.tv_title)).getText().toString());
        trackList.performItemClick(null, 1, 1);

        // Without a high quality, the medium one is played.
        assertEquals("http://127.0.0.61/audio/100-2-medium.mp3", CloudWait.playing(speaker));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        PandoraMainActivity main = signIn("wrong");
        assertEquals(main.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the licence refused the sign-in button does nothing, so this starts the sign-in itself,
     * with the account saved from an earlier visit.
     */
    private PandoraMainActivity signIn(String password) throws InterruptedException {
        WifiAudioAplication.getInstance().getSharedPreferences("wifiAudio", Context.MODE_PRIVATE).edit()
                .putString("pandora_users", "listener@example.com").putString("pandora_password", password).commit();
        PandoraMainActivity main = Robolectric.buildActivity(PandoraMainActivity.class).setup().get();
        String refused = main.getString(R.string.licensing_invalid);
        CloudWait.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        main.login();
        CloudWait.until(() -> !refused.equals(ShadowToast.getTextOfLatestToast()) || main.isFinishing());
        return main;
    }
}
