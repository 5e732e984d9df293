/*
 * Robolectric tests for My trips and the order detail screen, built on orders created straight
 * through the backend API with the token from setUp. signUp adds a traveller and a sign-up for it
 * and returns the API's message object, whose number and id the tests then look for on screen.
 * tab() taps a status tab by its title and waits for that tab's fragment to finish loading. row()
 * lays the screen out and finds an order by its displayed number. One test builds the order detail
 * from a JSON list item changed by hand. Another loads My trips while the backend is offline and
 * checks that a pull still refreshes it.
 */
package com.sh.walking.ui;

import static com.sh.walking.TestBackend.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallavex.commonwidget.widget.LoadingLayout;
import com.sh.walking.MainActivity;
import com.sh.walking.R;
import com.sh.walking.TestBackend;
import com.sh.walking.response.MyRouteListResponse;
import com.sh.walking.ui.activity.CommentActivity;
import com.sh.walking.ui.activity.MyRouteFragment;
import com.sh.walking.ui.activity.OrderDetailActivity;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Jobs 42 and 43: My trips by status with the open-trip count on Mine, cancelling and reviewing, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Access token from the login in setUp, reused for the direct API calls.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        PrefsUtil.clear(app);
        token = TestBackend.login(app);
    }

    @Test
    public void mineCountsOpenTripsAndMyTripsCancelsOneAndReviewsAFinishedOne() throws Exception {
        // The order number from the sign-up answer is what My trips shows on the row.
        String number = signUp("周八").get("number").getAsString();
        // Counts orders with status 0, 1 or 2 straight from the API via _meta.totalCount; the Mine
        // tab's trips entry must come to show this count.
        int open = JsonParser.parseString(TestBackend.send("GET", "/api/relation/list.html?slug=signupLine&searches[status]=0,1,2&access-token="
                        + token, null, null)).getAsJsonObject().getAsJsonObject("_meta").get("totalCount").getAsInt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_user).performClick();
        View route = main.findViewById(R.id.ltv_route);
        // The count arrives asynchronously, so the test waits until any text under the entry
        // contains it.
        TestBackend.runUntil(() -> TestBackend.texts(route).contains(String.valueOf(open)));

        route.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyRouteActivity.class.getName(), next.getComponent().getClassName());
        MyRouteActivity trips = Robolectric.buildActivity(MyRouteActivity.class, next).setup().get();
        // The waiting tab is the fragment whose status argument is "0"; a fresh order appears
        // there with a cancel action.
        RecyclerView waiting = tab(trips, "待确认", "0");
        View row = row(trips, waiting, number);
        assertEquals("取消报名", text(row, R.id.tv_action));
        row.findViewById(R.id.tv_action).performClick();
        TestBackend.runUntil(() -> "操作成功".equals(TestBackend.toast()));
        // After the cancel succeeds, the order must drop out of the waiting tab; row() also
        // returns null once the list is hidden.
        TestBackend.runUntil(() -> row(trips, waiting, number) == null);

        // The finished tab holds status "4"; the order number looked up there is one the backend
        // already holds, not one this test created.
        RecyclerView finished = tab(trips, "已完成", "4");
        View done = row(trips, finished, "WK2024061570001");
        assertEquals("已完成", text(done, R.id.tv_status));
        // The finished order's action opens the review screen, with ids passed as string extras
        // and the review flag set.
        done.findViewById(R.id.tv_action).performClick();
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("190", review.getStringExtra("cid"));
        assertEquals("70001", review.getStringExtra("dataId"));
        assertTrue(review.getBooleanExtra("canComment", false));
    }

    @Test
    public void orderDetailShowsTheOrderAndCancelsIt() throws Exception {
        String number = signUp("吴九").get("number").getAsString();
        MyRouteActivity trips = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
        // The "全部" tab is the fragment whose status argument is the empty string.
        RecyclerView all = tab(trips, "全部", "");
        row(trips, all, number).performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        assertEquals("待确认", text(page, R.id.tv_status));
        assertEquals("滨江建筑漫步", text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_time).startsWith("出发时间："));
        // The contact was sent as a name and a number joined by a comma; the detail shows them in
        // separate fields.
        assertEquals("郑十", text(page, R.id.tv_contact));
        assertEquals("13900000010", text(page, R.id.tv_mobile));
        layout(detail);
        assertEquals("吴九", text(((RecyclerView) detail.findViewById(R.id.recyclerView)).getChildAt(0), R.id.tv_name));

        // Cancelling updates the open detail page in place: the status and the action button's
        // text change without reopening it.
        detail.findViewById(R.id.btn_action).performClick();
        TestBackend.runUntil(() -> "取消成功".equals(TestBackend.toast()));
        assertEquals("已取消", text(page, R.id.tv_status));
        assertEquals("退款成功", text(page, R.id.btn_action));
        // The My trips screen stays alive behind the detail, and its row for the order must also
        // come to show the cancelled status.
        TestBackend.runUntil(() -> row(trips, all, number) != null && "已取消".equals(text(row(trips, all, number), R.id.tv_status)));

        // a finished trip's detail offers the review
        row(trips, tab(trips, "已完成", "4"), "WK2024061570001").performClick();
        OrderDetailActivity finished = next(OrderDetailActivity.class);
        assertEquals("已完成", text(finished.getWindow().getDecorView(), R.id.tv_status));
        finished.findViewById(R.id.btn_action).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderWhoseContactIsANameAloneShowsItsDetail() throws Exception {
        String id = signUp("王十一").get("id").getAsString();
        JsonObject order = null;
        // Looks up the new order by id among the first 50 listed; if it were not among them, order
        // would stay null and the next line would throw.
        for (JsonElement e : JsonParser.parseString(TestBackend.send("GET", "/api/relation/list.html?slug=signupLine&per-page=50&access-token="
                + token, null, null)).getAsJsonObject().getAsJsonArray("items")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) order = e.getAsJsonObject();
        }
        order.addProperty("contact", "郑十");   // an order as the server may list it: the contact's name, no number
        Intent intent = new Intent(app, OrderDetailActivity.class)
                .putExtra("order", new Gson().fromJson(order, MyRouteListResponse.ItemsBean.class));
        View page = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("郑十", text(page, R.id.tv_contact));
        // With no comma part in the contact, the phone field is left empty while the name still
        // shows.
        assertEquals("", text(page, R.id.tv_mobile));
        assertEquals("待确认", text(page, R.id.tv_status));
    }

    @Test
    public void myTripsPulledUpAfterAFailedFirstLoadCanStillBeRefreshed() throws Exception {
        String number = signUp("钱十二").get("number").getAsString();
        // Built while the backend is offline, so every tab's first load fails.
        MyRouteActivity trips = TestBackend.offline(() -> Robolectric.buildActivity(MyRouteActivity.class).setup().get());   // its first page finds no server
        RecyclerView all = null;
        for (Fragment f : trips.getSupportFragmentManager().getFragments()) {
            // Picks the fragment with the empty status, the tab that lists every order.
            if (f instanceof MyRouteFragment && "".equals(f.getArguments().getString("status"))) all = f.getView().findViewById(R.id.recyclerView);
        }
        // Drags the list's parent by -800 and then by 800 through the pull helper.
        pull((View) all.getParent(), -800);
        pull((View) all.getParent(), 800);
        RecyclerView list = all;
        // Passes once the refresh loads the order signed up before the failed first load.
        TestBackend.runUntil(() -> row(trips, list, number) != null);
    }

    /** Signs the demo account up for route 5001's last slot with a new traveller (input for these tests). */
    private JsonObject signUp(String traveller) throws Exception {
        // Creates the traveller first; the sign-up needs its id from the answer's message object.
        String id = JsonParser.parseString(TestBackend.send("POST", "/api/contacts.html?access-token=" + token, TestBackend.FORM,
                "name=" + URLEncoder.encode(traveller, "UTF-8") + "&gender=male&cellphone=13900000011&id_card=310101199203041234"
                        + "&tourist_type=" + URLEncoder.encode("学生", "UTF-8")))
                .getAsJsonObject().getAsJsonObject("message").get("id").getAsString();
        // Signs up with a comma-joined contact name and number, the new traveller's id and slot
        // 6003; returns the message object, which carries the order's id and number.
        return JsonParser.parseString(TestBackend.send("POST", "/api/forms.html?sid=1989&mid=14&access-token=" + token, TestBackend.FORM,
                "contact=" + URLEncoder.encode("郑十,13900000010", "UTF-8") + "&traveling_person=" + URLEncoder.encode(id, "UTF-8")
                        + "&traveltime_id=6003")).getAsJsonObject().getAsJsonObject("message");
    }

    /** Taps the tab's title and returns its list once loaded. */
    private RecyclerView tab(MyRouteActivity trips, String title, String status) throws Exception {
        // Taps every view under the indicator whose text equals the title; the idle lets the tab's
        // fragment be created and start loading.
        clickText(trips.findViewById(R.id.magic_indicator), title);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : trips.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by their fragment's status argument, not by title.
            if (f instanceof MyRouteFragment && status.equals(f.getArguments().getString("status"))) {
                LoadingLayout loading = f.getView().findViewById(R.id.loadingLayout);
                // Waits until loading has ended and the list holds at least one item, so a tab
                // that stays empty never passes this wait.
                TestBackend.runUntil(() -> loading.getStatus() != LoadingLayout.LOADING
                        && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        // No fragment carried the status argument.
        throw new AssertionError("no tab " + title);
    }

    /** The row of the order with that number, after a layout pass; null if not shown (an empty tab hides its list). */
    private static View row(Activity activity, RecyclerView list, String number) {
        layout(activity);
        // An empty tab hides its list, so a hidden list counts as holding no row at all.
        if (!list.isShown()) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched on the full order-number label, prefix included.
            if (("订单号：" + number).equals(text(list.getChildAt(i), R.id.tv_orderNo))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Pops one started intent and fails unless it targets the expected activity; each call
     * consumes exactly one.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void layout(Activity activity) {
        // Runs 50 ms of queued main-thread work, then lays the window out at a fixed 1080×1920 so
        // the lists create their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the whole tree depth-first and clicks every TextView whose text matches exactly, not
     * just the first one found.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }
}
