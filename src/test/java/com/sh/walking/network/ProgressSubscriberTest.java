/*
 * Both tests point HttpUtils at a MockWebServer and record every listener or view callback as a
 * string in calls, so the order and content of the outcomes compare as one list. The first test
 * goes through AccountPresenter.sendSmsCode with two queued bodies and waits for one more entry
 * after each request. The second subscribes a ProgressSubscriber directly to the SMS call and
 * feeds it an HTTP 500.
 */
package com.sh.walking.network;

import static org.junit.Assert.assertEquals;

import com.sh.walking.base.BasePresenter;
import com.sh.walking.inerface.RegisterView;
import com.sh.walking.inerface.UserInfoView;
import com.sh.walking.network.subscriber.ProgressSubscriber;
import com.sh.walking.network.subscriber.SubscriberOnNextListener;
import com.sh.walking.presenter.AccountPresenter;
import com.sh.walking.request.SmsCodeBody;
import com.sh.walking.response.RegisterResponse;
import com.sh.walking.response.UserInfoResponse;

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

/** ProgressSubscriber, as AccountPresenter.sendSmsCode uses it: status 1 succeeds, any other fails with its message. */
@RunWith(RobolectricTestRunner.class)
public class ProgressSubscriberTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the callbacks of both tests; each test instance starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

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
    public void statusOneSucceedsAndOtherStatusesFailWithTheirMessage() throws Exception {
        // The same SmsView class serves as both the RegisterView and the UserInfoView argument;
        // only onSmsSuccess and onSmsFailed record anything.
        AccountPresenter presenter = new AccountPresenter(RuntimeEnvironment.getApplication(), new SmsView(), new SmsView());
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"name\":\"\",\"message\":\"\"}"));
        // Each send waits for its own callback before the next body is queued, so responses pair
        // with requests in order.
        presenter.sendSmsCode("13900000000");
        MockBackend.runMainLooperUntil(() -> calls.size() == 1);
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"name\":\"\",\"message\":\"该手机号已注册\"}"));
        presenter.sendSmsCode("13900000000");
        MockBackend.runMainLooperUntil(() -> calls.size() == 2);
        // On status 1 the view gets a fixed success text rather than the empty server message; on
        // status 0 the server's message is passed through unchanged.
        assertEquals(List.of("success 获取验证码成功", "failed 该手机号已注册"), calls);
    }

    @Test
    public void anHttpErrorOtherThan401ReachesTheListener() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // getTransformer is the scheduling BasePresenter applies, so the callbacks arrive on the
        // main looper that runMainLooperUntil drives.
        HttpUtils.getInstance().getApiService().getSmsCode(new SmsCodeBody()).compose(BasePresenter.getTransformer())
                .subscribe(new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override public void onSuccess(String s, int status) { calls.add("success"); }
                    @Override public void onFailure(String msg, int status) { calls.add("failed"); }
                    @Override public void onError(Throwable e) { calls.add("error " + e.getMessage()); }
                }, false));
        MockBackend.runMainLooperUntil(() -> calls.size() == 1);
        // A 500 goes to onError with the exception's message, not to onFailure or onSuccess.
        assertEquals(List.of("error HTTP 500 Server Error"), calls);
    }

    /**
     * Implements both view interfaces AccountPresenter takes; the callbacks these tests never
     * trigger are left empty.
     */
    private class SmsView implements RegisterView, UserInfoView {
        @Override public void onSmsSuccess(String msg) { calls.add("success " + msg); }
        @Override public void onSmsFailed(String msg) { calls.add("failed " + msg); }
        @Override public void registerSuccess(RegisterResponse response) { }
        @Override public void registerFailed() { }
        @Override public void getInfoSuccess(UserInfoResponse response) { }
        @Override public void getInfoFailed() { }
        @Override public void isLogin(boolean isLogin) { }
    }
}
