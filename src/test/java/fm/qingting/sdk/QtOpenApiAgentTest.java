package fm.qingting.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fm.qingting.sdk.model.v6.QTAccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.QingtingStandIn;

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

    /** PlayerService's init: the SDK builds its tables, reads the client from the manifest and gets a token. */
    @Test
    public void initGetsATokenWithTheManifestsClient() throws Exception {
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
    }
}
