package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;
import com.spotify.sdk.android.authentication.AuthenticationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;
import standin.SpotifyStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {

    private SpotifyStandIn spotify;
    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.69");
    private ServiceController<DLNAService> search;

    @Before
    public void setUp() throws Exception {
        spotify = new SpotifyStandIn();
        spotify.start();
        speaker.start();
    }

    @After
    public void tearDown() {
        if (search != null) {
            search.destroy();
        }
        DLNAContainer.getInstance().clear();
        speaker.stop();
        spotify.stop();
    }

    @Test
    public void signsInBrowsesToAPlaylistAndPlaysATrack() throws Exception {
        search = CloudWait.findSpeaker("127.0.0.69");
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
        assertNull(shadowOf(main).getNextStartedActivity());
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
    private SpotifyMainActivity signIn() throws InterruptedException {
        Intent open = shadowOf(CloudWait.sources(R.string.title_spotify)).getNextStartedActivity();
        ActivityController<SpotifyMainActivity> controller = Robolectric.buildActivity(SpotifyMainActivity.class, open).setup();
        SpotifyMainActivity main = controller.get();
        main.findViewById(R.id.tv_login).performClick();
        Intent redirect = shadowOf(main).getNextStartedActivity();
        assertEquals(SpotifyMainActivity.class.getName(),
                main.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        controller.newIntent(redirect);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
