/*
 * Checks how TokenSubscriber sorts the responses of the pedestrian list call into its three
 * listener callbacks. setUp initialises AppContextHolder and points HttpUtils at a MockWebServer.
 * load() queues one response, subscribes the way the screens do and returns the recorded callbacks
 * once at least one has arrived. The single test runs four loads in a row against the same server.
 */
package com.sh.walking.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.module.util.AppContextHolder;
import com.sh.walking.base.BasePresenter;
import com.sh.walking.network.subscriber.SubscriberTokenListener;
import com.sh.walking.network.subscriber.TokenSubscriber;
import com.sh.walking.response.PedestrianListResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenSubscriberTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Set before the server starts, so the application context is in place before any request
        // is made.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        server.start();
        MockBackend.pointHttpUtilsAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        MockBackend.restore();
    }

    /** Subscribes the way the screens do and returns what the listener was told. */
    private List<String> load(MockResponse response) throws Exception {
        server.enqueue(response);
        // A new list per call, so each load's outcome is checked on its own.
        List<String> calls = new ArrayList<>();
        HttpUtils.getInstance().getApiService().getPedestrian("token")
                .compose(BasePresenter.<PedestrianListResponse>getTransformer())
                .subscribe(new TokenSubscriber<>(new SubscriberTokenListener<PedestrianListResponse>() {
                    @Override
                    public void onSuccess(PedestrianListResponse response) {
                        calls.add("success");
                    }

                    @Override
                    public void onFailure(String msg, int status) {
                        calls.add("failure " + status);
                    }

                    @Override
                    public void onTokenInvalidate(String msg) {
                        calls.add("token " + msg);
                    }
                }));
        // Waits for the first callback only; the returned list is read as soon as it is non-empty.
        MockBackend.runMainLooperUntil(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void http401InvalidatesTheTokenAndOtherErrorsFail() throws Exception {
        // A 401 reaches onTokenInvalidate with TokenSubscriber's TOKEN_ERROR message, while a 500
        // and an unparseable body both reach onFailure with status 0.
        assertEquals(List.of("token " + TokenSubscriber.TOKEN_ERROR), load(new MockResponse().setResponseCode(401)));
        assertEquals(List.of("failure 0"), load(new MockResponse().setResponseCode(500)));
        assertEquals(List.of("failure 0"), load(new MockResponse().setBody("not json")));
        // contains rather than equals, because only the presence of the success callback is
        // checked.
        assertTrue(load(new MockResponse().setBody("{\"items\":[]}")).contains("success"));
    }
}
