/*
 * Tests Alexa sign-in, sign-out and language choice against the SpeakerStandIn that AppHost
 * starts, together with a SpeakerProvisioningStandIn built on that speaker. Before a sign-in,
 * AmazonAuthorizationManager is set up with either a code or an error, and that choice decides
 * whether the app reaches the success screen or the failed screen. Screens are reached from the
 * music sources list as a user would reach them. CloudWait moves from each started screen to the
 * next and runs the main looper until the speaker's state changes.
 */
package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.AmazonDeviceActivity;
import com.quavidex.wifiaudio.activity.AmazonLanguageActivity;
import com.quavidex.wifiaudio.activity.CloudAmazonActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SpeakerProvisioningStandIn;
import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlexaTest {

    private AppHost host;
    private SpeakerStandIn speaker;
    private SpeakerProvisioningStandIn provisioning;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.69");
        speaker = host.speakers.get(0);
        // Built on the same speaker, so what provisioning receives appears in that speaker's
        // received log and Alexa status.
        provisioning = new SpeakerProvisioningStandIn(speaker);
        provisioning.start();
    }

    @After
    public void tearDown() {
        // DLNAContainer is reached through getInstance(), so its device list would outlive the
        // test unless it is cleared here, before the servers stop.
        DLNAContainer.getInstance().clear();
        provisioning.stop();
        host.stop();
    }

    @Test
    public void signsAlexaInForAListedSpeakerAndOutAgain() throws Exception {
        // The authorization code is set before the click that asks for it.
        AmazonAuthorizationManager.setAuthorizationCode("code-7");
        AmazonDeviceActivity kitchen = kitchen();
        kitchen.findViewById(R.id.tv_amazon).performClick();
        AmazonMainActivity main = CloudWait.next(kitchen, AmazonMainActivity.class);
        // Opening the Alexa screen first asks the speaker for its login status.
        CloudWait.until(() -> speaker.received.contains("httpapi GetAlexaLoginStatus"));

        main.findViewById(R.id.tv_login).performClick();
        // After the sign-in, the app hands the code to the speaker through the provisioning call,
        // and the speaker's Alexa status becomes LOGGED.
        CloudWait.until(() -> speaker.received.contains("provision companionInfo"));
        assertEquals("LOGGED", speaker.alexaStatus);
        // Five seconds are run on the main looper before CloudWait.next looks for the success
        // screen among the started intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlexaLoginSuccessActivity done = CloudWait.next(main, AlexaLoginSuccessActivity.class);
        // The success screen receives the speaker's IP under the ipaddress extra.
        assertEquals("127.0.0.69", done.getIntent().getStringExtra("ipaddress"));
        done.findViewById(R.id.tv_sign_out).performClick();
        CloudWait.until(done::isFinishing);
        // Signing out returns the speaker's Alexa status to INIT.
        assertEquals("INIT", speaker.alexaStatus);
    }

    @Test
    public void aRefusedSignInOpensTheFailedScreen() throws Exception {
        // With an error set instead of a code, the sign-in ends on AlexaLoginFailedActivity,
        // started for a result, and the speaker stays at INIT.
        AmazonAuthorizationManager.setError("access_denied");
        // Built directly with deviceIP rather than through kitchen(); the speaker still runs
        // because setUp started it.
        AmazonMainActivity main = Robolectric.buildActivity(AmazonMainActivity.class,
                new Intent().putExtra("deviceIP", "127.0.0.69")).setup().get();
        main.findViewById(R.id.tv_login).performClick();
        CloudWait.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(AlexaLoginFailedActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("INIT", speaker.alexaStatus);
    }

    @Test
    public void setsAlexasLanguage() throws Exception {
        AmazonDeviceActivity kitchen = kitchen();
        kitchen.findViewById(R.id.tv_amazon_languages).performClick();
        AmazonLanguageActivity language = CloudWait.next(kitchen, AmazonLanguageActivity.class);
        TextView chosen = language.findViewById(R.id.tv_language_choosed);
        // The current language arrives asynchronously, and the label stays empty until then.
        CloudWait.until(() -> chosen.getText().length() > 0);
        assertEquals("English (United States)", chosen.getText().toString());

        language.findViewById(R.id.lay_language).performClick();
        // The language list sits in a PopupWindow rather than in the activity's views, so it is
        // fetched as the application shadow's latest popup.
        PopupWindow pop = shadowOf(language.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.lv_language);
        list.performItemClick(null, 2, 2);
        // The wait needs both the speaker's stored language to be de-DE and the label to read
        // Deutsch.
        CloudWait.until(() -> "de-DE".equals(speaker.alexaLanguage) && chosen.getText().toString().equals("Deutsch"));
        assertTrue(speaker.received.contains("httpapi SetAlexaLanguage:de-DE"));
    }

    /** From the music sources list to the speakers Alexa can be signed in on, and the Kitchen speaker. */
    private AmazonDeviceActivity kitchen() throws Exception {
        CloudAmazonActivity speakers = CloudWait.next(CloudWait.sources(host, R.string.title_amazon), CloudAmazonActivity.class);
        ListView list = speakers.findViewById(R.id.lv_devices);
        CloudWait.until(() -> list.getAdapter().getCount() > 0);
        // Each item is a Device, and the one whose IP matches the speaker is clicked; if none
        // matches, nothing is clicked and the CloudWait.next below fails with its no-reply error
        // after five seconds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (speaker.ip.equals(((Device) list.getAdapter().getItem(i)).getDeviceIPAddress())) {
                list.performItemClick(null, i, i);
            }
        }
        AmazonDeviceActivity kitchen = CloudWait.next(speakers, AmazonDeviceActivity.class);
        assertEquals("Kitchen", ((TextView) kitchen.findViewById(R.id.tv_speaker)).getText().toString());
        return kitchen;
    }
}
