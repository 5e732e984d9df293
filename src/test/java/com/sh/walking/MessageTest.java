/*
 * Drives the message centre under Robolectric against the test backend, logged in as a seeded
 * user. Each reading test opens MsgCenterActivity from a home-screen entry point and records the
 * unread count on one badge. It then opens that message list, clicks one seeded message, and
 * checks three things: the detail intent that was started, that the row's dot disappears, and that
 * the badge drops by exactly one. The helper next turns the last started intent into a live
 * activity, so the steps chain screen to screen. The helper position finds a seeded message by id
 * in either adapter's data, so row order from the server does not matter.
 */
package com.sh.walking;

import static com.sh.walking.TestBackend.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.module.util.PrefsUtil;
import com.google.gson.JsonParser;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.rallavex.commonwidget.widget.LoadingLayout;
import com.sh.walking.response.MessageBean;
import com.sh.walking.response.RouteMsgList;
import com.sh.walking.ui.activity.CommentDetailActivity;
import com.sh.walking.ui.activity.MsgCenterActivity;
import com.sh.walking.ui.activity.MyMsgActivity;
import com.sh.walking.ui.activity.RouteDetailActivity;
import com.sh.walking.ui.activity.RouteMsgActivity;
import com.sh.walking.ui.adapter.MessageAdapter;
import com.sh.walking.ui.adapter.MessageListAdapter;

import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import walking.server.BackendServer;

/** The message centre's unread counts (job 31), route messages (job 32) and comment messages (job 33). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The Robolectric application; its shadow records every started intent, and PrefsUtil reads
     * and writes the login token through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test begins with the backend running and PrefsUtil cleared, so each one logs in or
        // sets a token itself.
        TestBackend.start();
        PrefsUtil.clear(app);
    }

    @Test
    public void readingARouteMessageOpensItsRouteAndLowersTheCount() throws Exception {
        TestBackend.login(app);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_msg).performClick();
        // The controller is kept rather than only the activity, so the centre can be destroyed at
        // the end of the test.
        ActivityController<MsgCenterActivity> centre = next(MsgCenterActivity.class);
        TextView routeCount = centre.get().findViewById(R.id.tv_route_num);
        // The badge only becomes visible once the counts have arrived from the server; waiting for
        // that keeps parseInt from reading placeholder text.
        TestBackend.runUntil(() -> routeCount.getVisibility() == View.VISIBLE);
        // This is the baseline for the final check, which expects exactly one less after reading a
        // message.
        int unread = Integer.parseInt(routeCount.getText().toString());

        centre.get().findViewById(R.id.rl_route_msg).performClick();
        RouteMsgActivity messages = next(RouteMsgActivity.class).get();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() > 0);
        // The test reads the seeded message with id "3"; its position depends on the order the
        // server returns, so it is looked up rather than hard-coded.
        int row = position(((MessageListAdapter) list.getAdapter()).getData(), "3");
        RouteMsgList.ItemsBean message = ((MessageListAdapter) list.getAdapter()).getData().get(row);
        // Scrolling and then idling the main looper lays the row out, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        assertTrue(TestBackend.texts(item).containsAll(List.of("确定出队，可在订单中查看领队信息", "滨江建筑漫步")));
        // A visible dot marks the message as unread before the click.
        assertEquals(View.VISIBLE, item.findViewById(R.id.dot).getVisibility());

        item.performClick();
        // getNextStartedActivity removes the intent from the queue, so later lookups start from
        // whatever comes after it.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), route.getComponent().getClassName());
        // The route screen must receive the message's itinerary id under "nodeId"; the default of
        // 0 makes a missing extra fail the assertion.
        assertEquals(message.getData().getItinerary_id(), route.getIntExtra("nodeId", 0));
        // Idling lets the adapter rebind the clicked row, which should now show no dot.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.dot).getVisibility());
        // At one unread the badge hides (INVISIBLE) instead of showing 0; otherwise the text must
        // be exactly one less, for example "4" becomes "3". runUntil re-checks this because the
        // centre updates asynchronously.
        TestBackend.runUntil(() -> unread == 1 ? routeCount.getVisibility() == View.INVISIBLE
                : routeCount.getText().toString().equals(String.valueOf(unread - 1)));
        // Destroys the centre that was kept as a controller at the start of the test.
        centre.destroy();
    }

    @Test
    public void noRouteMessagesShowsNoData() throws Exception {
        // A second seeded account that has no route messages; its token is stored directly instead
        // of going through the login screen.
        PrefsUtil.setAccessToken(app, loginToken("13800000002"));
        RouteMsgActivity messages = Robolectric.buildActivity(RouteMsgActivity.class).setup().get();
        // The empty state appears only after the request returns, so the test polls the whole
        // window's texts for the no-data label.
        TestBackend.runUntil(() -> TestBackend.texts(messages.getWindow().getDecorView()).contains("暂无数据"));
    }

    @Test
    public void readingACommentMessageOpensTheCommentAndLowersTheCount() throws Exception {
        TestBackend.login(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_user).performClick();
        // Idling commits the tab switch, so MineFragment is attached. It is nested in the
        // container fragment's child manager and tagged with its class name.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                .getChildFragmentManager().findFragmentByTag(MineFragment.class.getName());
        ((CommonTitleBar) mine.getView().findViewById(R.id.titleBar)).getRightImageButton().performClick();
        ActivityController<MsgCenterActivity> centre = next(MsgCenterActivity.class);
        TextView myCount = centre.get().findViewById(R.id.tv_my_num);
        TestBackend.runUntil(() -> myCount.getVisibility() == View.VISIBLE);
        int unread = Integer.parseInt(myCount.getText().toString());

        centre.get().findViewById(R.id.rl_my_msg).performClick();
        MyMsgActivity messages = next(MyMsgActivity.class).get();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() > 0);
        // The seeded comment message with id "1" is looked up in MessageAdapter's data, the same
        // way as in the route test.
        int row = position(((MessageAdapter) list.getAdapter()).getData(), "1");
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.dot).getVisibility());
        assertTrue(TestBackend.texts(item).contains("老建筑迷"));

        item.performClick();
        // peekNextStartedActivity leaves the intent queued, so next can still consume it and build
        // CommentDetailActivity from it.
        Intent open = shadowOf(app).peekNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        CommentDetailActivity detail = next(CommentDetailActivity.class).get();
        // The detail screen fetches the comment asynchronously; its text appearing signals that
        // the author and score are drawn as well.
        TestBackend.runUntil(() -> TestBackend.texts(detail.getWindow().getDecorView()).contains("钟声很好听，外立面保护得很好。"));
        List<String> shown = TestBackend.texts(detail.getWindow().getDecorView());
        // Passing shown.toString() as the message prints every text on the screen if the author or
        // the "3" is missing.
        assertTrue(shown.toString(), shown.containsAll(List.of("老建筑迷", "3")));
        TestBackend.runUntil(() -> unread == 1 ? myCount.getVisibility() == View.INVISIBLE
                : myCount.getText().toString().equals(String.valueOf(unread - 1)));
        centre.destroy();
    }

    @Test
    public void commentMessagesPulledUpAfterAFailedFirstLoadCanStillBeRefreshed() throws Exception {
        TestBackend.login(app);
        MyMsgActivity messages;
        // The server is unreachable only while the first page loads. The finally block restores it
        // even if runUntil fails, so later tests are not left offline.
        BackendServer.setReachable(false);
        try {
            messages = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
            LoadingLayout loading = messages.findViewById(R.id.loadingLayout);
            // With the server down, the test waits for the loading layout to settle on SUCCESS
            // before going on.
            TestBackend.runUntil(() -> loading.getStatus() == LoadingLayout.SUCCESS);
        } finally {
            BackendServer.setReachable(true);
        }
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // A drag of -800 and then one of +800 on the list's parent: a pull-up and then a
        // pull-down. Now that the server is back, the refresh must still fill the list.
        pull((View) list.getParent(), -800);
        pull((View) list.getParent(), 800);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Builds the activity the app started last, which must be of this class. */
    private <T extends android.app.Activity> ActivityController<T> next(Class<T> type) {
        // Consumes the next started intent and fails if it targets any other activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent is passed to buildActivity so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Returns the first index whose id equals the given one. Items are read as MessageBean or else
     * as RouteMsgList.ItemsBean, so any other type throws ClassCastException, and an id that is
     * absent raises an AssertionError.
     */
    private static int position(List<?> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            String itemId = item instanceof MessageBean ? ((MessageBean) item).getId() : ((RouteMsgList.ItemsBean) item).getId();
            if (itemId.equals(id)) return i;
        }
        throw new AssertionError("no message " + id);
    }

    /** Another seeded account's token (password 123456), from the stand-in's login. */
    private static String loginToken(String phone) throws Exception {
        // The JSON body is built by string concatenation, so the phone must not contain quotes;
        // the token is read from message.access_token in the reply.
        return JsonParser.parseString(TestBackend.send("POST", "/api/passport/login.html?mode=password", TestBackend.JSON,
                        "{\"account\":\"" + phone + "\",\"password\":\"123456\"}"))
                .getAsJsonObject().getAsJsonObject("message").get("access_token").getAsString();
    }
}
