package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.spotify.sdk.android.authentication.AuthenticationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;
import standin.SpotifyStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {

    private SpotifyStandIn spotify;
    private AppHost host;
    private SpeakerStandIn speaker;

    @Before
    public void setUp() throws Exception {
        spotify = new SpotifyStandIn();
        spotify.start();
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.69");
        speaker = host.speakers.get(0);
    }

    @After
    public void tearDown() {
        DLNAContainer.getInstance().clear();
        host.stop();
        spotify.stop();
    }

    @Test
    public void signsInBrowsesToAPlaylistAndPlaysATrack() throws Exception {
        spotify.addToken("token-1");
        AuthenticationClient.setToken("token-1");
        SpotifyMainActivity main = signIn();
        assertEquals("token-1", WifiAudioAplication.getInstance().getSpotifyToken());

        SpotifyCategoryActivity categories = CloudWait.next(main, SpotifyCategoryActivity.class);
        ListView categoryList = categories.findViewById(R.id.lv_category);
        CloudWait.until(() -> categoryList.getAdapter().getCount() == 3);
        categoryList.performItemClick(null, 0, 0);

        SpotifyPlaylistActivity playlists = CloudWait.next(categories, SpotifyPlaylistActivity.class);
        ListView playlistList = playlists.findViewById(R.id.lv_playlist);
        CloudWait.until(() -> playlistList.getAdapter().getCount() == 2);
        playlistList.performItemClick(null, 0, 0);

        SpotifyTrackActivity tracks = CloudWait.next(playlists, SpotifyTrackActivity.class);
        ListView trackList = tracks.findViewById(R.id.lv_track);
        CloudWait.until(() -> trackList.getAdapter().getCount() == 2);
        assertEquals("Late Night Jazz", ((TextView) tracks.findViewById(R.id.tv_title)).getText().toString());
        trackList.performItemClick(null, 1, 1);

        assertEquals("https://open.spotify.com/track/tr-1002", CloudWait.playing(speaker));
    }

    @Test
    public void aFailedSignInStaysOnTheSignInScreen() throws Exception {
        AuthenticationClient.setError("access_denied");
        SpotifyMainActivity main = signIn();
        assertFalse(main.isFinishing());
        assertEquals("", WifiAudioAplication.getInstance().getSpotifyToken());
    }

    @Test
    public void aTokenTheApiRefusesIsDroppedWithSpotifysError() throws Exception {
        WifiAudioAplication.getInstance().setSpotifyToken("expired");
        Robolectric.buildActivity(SpotifyCategoryActivity.class).setup();
        CloudWait.until(() -> WifiAudioAplication.getInstance().getSpotifyToken().isEmpty());
        assertEquals(WifiAudioAplication.getInstance().getString(R.string.token_invalid), ShadowToast.getTextOfLatestToast());
    }

    /** Taps sign-in; the browser's redirect comes back to the sign-in screen. */
    private SpotifyMainActivity signIn() throws Exception {
        Intent open = CloudWait.started(CloudWait.sources(host, R.string.title_spotify),
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(SpotifyMainActivity.class.getName()));
        ActivityController<SpotifyMainActivity> controller = Robolectric.buildActivity(SpotifyMainActivity.class, open).setup();
        SpotifyMainActivity main = controller.get();
        main.findViewById(R.id.tv_login).performClick();
        Intent redirect = CloudWait.started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(SpotifyMainActivity.class.getName(),
                main.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        controller.newIntent(redirect);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
