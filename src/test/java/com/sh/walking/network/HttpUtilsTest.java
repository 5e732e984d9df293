/*
 * End-to-end check of the route request: RoutePresenter.loadRoutes goes through HttpUtils, whose
 * Retrofit MockBackend points at a local MockWebServer in setUp and restores in tearDown. The test
 * stores an access token, queues one canned JSON page and runs the main looper until the RouteView
 * callback has kept the response. It then checks both the request the server recorded and the
 * parsed fields.
 */
package com.sh.walking.network;

import static org.junit.Assert.assertEquals;

import com.common.module.util.PrefsUtil;
import com.sh.walking.inerface.RouteView;
import com.sh.walking.presenter.RoutePresenter;
import com.sh.walking.response.RouteListResponse;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * A fresh server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by the view callback on the main thread; the test polls it to know that the result has
     * arrived.
     */
    private RouteListResponse received;

    @Before
    public void setUp() throws Exception {
        server.start();
        MockBackend.pointHttpUtilsAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        MockBackend.restore();
    }

    @Test
    public void sendsTheStoredTokenAsQueryParameterAndMapsAPagedList() throws Exception {
        PrefsUtil.setAccessToken(RuntimeEnvironment.getApplication(), "tok-42");
        // The thumb field is itself a JSON string holding an array, hence the doubly escaped
        // quotes. currentPage 2 matches the page requested below.
        server.enqueue(new MockResponse().setBody("{\"items\":[{\"id\":7,\"title\":\"外滩\",\"s_title\":\"步行\","
                + "\"total_number\":20,\"thumb\":\"[{\\\"file\\\":\\\"/a.jpg\\\"}]\"}],"
                + "\"_links\":{\"self\":{\"href\":\"x\"}},"
                + "\"_meta\":{\"totalCount\":11,\"pageCount\":2,\"currentPage\":2,\"perPage\":10}}"));

        new RoutePresenter(RuntimeEnvironment.getApplication(), new RouteView() {
            @Override
            public void onSuccess(boolean isLoad, RouteListResponse response) {
                received = response;
            }

            @Override
            public void onFailed() {
                // Either other callback fails the test with its own message.
                throw new AssertionError("request failed");
            }

            @Override
            public void onTokenInvalidate() {
                throw new AssertionError("token invalid");
            }
        }).loadRoutes(true, "190", 2);
        // loadRoutes returns before the response arrives, so the looper runs until onSuccess has
        // set received.
        MockBackend.runMainLooperUntil(() -> received != null);

        // takeRequest yields the one request the server recorded. Its URL shows the path, the
        // token as the access-token query parameter and the page number exactly as HttpUtils sent
        // them.
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/api/nodes.html", url.encodedPath());
        assertEquals("tok-42", url.queryParameter("access-token"));
        assertEquals("2", url.queryParameter("page"));
        assertEquals(7, received.getItems().get(0).getId());
        assertEquals("外滩", received.getItems().get(0).getTitle());
        assertEquals(20, received.getItems().get(0).getTotal_number());
        assertEquals(2, received.get_meta().getCurrentPage());
        assertEquals(2, received.get_meta().getPageCount());
        assertEquals(11, received.get_meta().getTotalCount());
    }
}
