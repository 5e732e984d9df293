/*
 * Robolectric tests that walk the sign-up flow from a route's detail page through the form, the
 * summary page, the submission against the test backend, the result page and the My trips list.
 * Each test opens screens one at a time. It pops the next started intent off the application's
 * shadow with next(), then builds that activity itself. Results from picker screens are handed
 * back by hand with receiveResult. The tests share the application, the login stored in PrefsUtil
 * by setUp, and a contacts provider registered for every test. The helpers must run in the order
 * the screens start, because each next() consumes exactly one started intent.
 */
package com.sh.walking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.common.module.util.PrefsUtil;
import com.sh.walking.MainActivity;
import com.sh.walking.R;
import com.sh.walking.TestBackend;
import com.sh.walking.response.PedestrianListResponse;
import com.sh.walking.response.RouteDetailResponse;
import com.sh.walking.ui.activity.ApplyActivity;
import com.sh.walking.ui.activity.ApplyDetailActivity;
import com.sh.walking.ui.activity.ApplyResultActivity;
import com.sh.walking.ui.activity.MyRouteFragment;
import com.sh.walking.ui.activity.OrderDetailActivity;
import com.sh.walking.ui.activity.PedestrianActivity;
import com.sh.walking.ui.activity.RouteDetailActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import walking.server.BackendServer;

/** Jobs 27 and 28: the sign-up form from a route's detail page, its checks, then the submission, its result and its retry. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    /**
     * The application's shadow records every activity start, including those from other
     * activities, so next() and the home-intent check read one shared queue in start order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts, as the contact picker's answer is read back. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection and always answers with one row holding a
         * display name and a phone number, whatever contact uri the picker returns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA1});
            cursor.addRow(new Object[] {"赵六", "13911112222"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Clears stored preferences first so no token or form state from an earlier test survives;
        // login then stores a fresh access token.
        PrefsUtil.clear(app);
        TestBackend.login(app);
        // Binds Contacts to ContactsContract.AUTHORITY, so content-resolver queries on contact
        // uris in this test reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @Test
    public void theFormChecksItsFieldsInOrderThenTheSubmissionSignsUp() throws Exception {
        ApplyActivity apply = openForm();
        View submit = apply.findViewById(R.id.rl_bottom);

        submit.performClick();
        assertEquals("请填写出行时间", TestBackend.toast());
        String slot = pickSlot(apply);
        // The form's date field must show the same text the slot row showed in the dialog.
        assertEquals(slot, text(apply.getWindow().getDecorView(), R.id.tv_date));

        submit.performClick();
        assertEquals("请填写紧急联系人真实姓名", TestBackend.toast());
        ((EditText) apply.findViewById(R.id.edt_username)).setText("王五");
        submit.performClick();
        assertEquals("请填写紧急联系人手机号码", TestBackend.toast());
        // The name typed just before is overwritten: after the picker returns, both the name and
        // the phone come from the provider's single row, as the next two assertions check.
        apply.findViewById(R.id.tv_contact).performClick();
        ShadowActivity.IntentForResult pickContact = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickContact.intent.getAction());
        // Activities are not linked by Robolectric, so the pick result is delivered by hand with a
        // contact data uri; the provider ignores which uri it is.
        shadowOf(apply).receiveResult(pickContact.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        assertEquals("赵六", text(apply.getWindow().getDecorView(), R.id.edt_username));
        assertEquals("13911112222", text(apply.getWindow().getDecorView(), R.id.ect_mobile));

        submit.performClick();
        assertEquals("请添加出行信息", TestBackend.toast());
        // The traveller row is read from the picker screen, then compared with the row the form
        // adds to its own list.
        View first = pickTraveller(apply);
        String name = text(first, R.id.tv_name), idCard = text(first, R.id.tv_idCard);
        View person = ((RecyclerView) apply.findViewById(R.id.personRecyclerView)).getChildAt(0);
        assertEquals(name, text(person, R.id.tv_name));
        // Keeps the first 6 and last 4 characters and stars the rest; an 18-character number gives
        // 6 + 8 stars + 4. A number shorter than 10 characters would make repeat throw here.
        String masked = idCard.substring(0, 6) + "*".repeat(idCard.length() - 10) + idCard.substring(idCard.length() - 4);
        assertEquals("身份证：" + masked, text(person, R.id.tv_idCard));

        submit.performClick();
        assertEquals("请阅读并同意用户协议", TestBackend.toast());
        // Ticks the agreement and adds a remark; with every item filled, submit opens the summary
        // page instead of showing a toast.
        apply.findViewById(R.id.radioButton).performClick();
        ((EditText) apply.findViewById(R.id.remark)).setText("有一位老人同行");
        submit.performClick();
        ApplyDetailActivity summary = next(ApplyDetailActivity.class);
        View page = summary.getWindow().getDecorView();
        assertEquals("滨江建筑漫步", text(page, R.id.tv_title));
        assertEquals(slot, text(page, R.id.tv_date));
        assertEquals("赵六", text(page, R.id.tv_contact));
        assertEquals("13911112222", text(page, R.id.tv_mobile));
        assertEquals("有一位老人同行", text(page, R.id.tv_remark));
        // The summary's traveller list binds its rows only after a layout pass; getChildAt(0)
        // would be null without it.
        layout(page);
        assertEquals(name, text(((RecyclerView) summary.findViewById(R.id.recycleView)).getChildAt(0), R.id.tv_name));

        // the session lapsed meanwhile: the answer fails, and the result page leads home
        String token = PrefsUtil.getAccessToken(app);
        PrefsUtil.setAccessToken(app, "lapsed");
        summary.findViewById(R.id.tv_confirm).performClick();
        // The submission answers asynchronously, so the test loops until the toast appears rather
        // than asserting at once.
        TestBackend.runUntil(() -> "报名失败".equals(TestBackend.toast()));
        ApplyResultActivity failed = next(ApplyResultActivity.class);
        assertEquals("报名失败", text(failed.getWindow().getDecorView(), R.id.tv_result));
        failed.findViewById(R.id.tv_go_home).performClick();
        // Go home must start the main screen with FLAG_ACTIVITY_CLEAR_TOP, so the screens above it
        // are dropped.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Confirms again from the same summary page, still alive after the failure; the next
        // started intent is now the success result page, since the home intent was consumed above.
        PrefsUtil.setAccessToken(app, token);
        summary.findViewById(R.id.tv_confirm).performClick();
        TestBackend.runUntil(() -> "报名成功".equals(TestBackend.toast()));
        ApplyResultActivity done = next(ApplyResultActivity.class);
        assertEquals("报名成功", text(done.getWindow().getDecorView(), R.id.tv_result));

        // the new order heads My trips
        newestTrip(slot);
    }

    @Test
    public void aSubmissionThatCannotReachTheBackendIsSentAgainFromTheResultPage() throws Exception {
        ApplyActivity apply = openForm();
        String slot = pickSlot(apply);
        ((EditText) apply.findViewById(R.id.edt_username)).setText("王五");
        ((EditText) apply.findViewById(R.id.ect_mobile)).setText("13922223333");
        String name = text(pickTraveller(apply), R.id.tv_name);
        apply.findViewById(R.id.radioButton).performClick();
        apply.findViewById(R.id.rl_bottom).performClick();
        ApplyDetailActivity summary = next(ApplyDetailActivity.class);

        // The finally block makes the backend reachable again even if the wait fails, so later
        // tests are not left offline.
        BackendServer.setReachable(false);
        try {
            summary.findViewById(R.id.tv_confirm).performClick();
            TestBackend.runUntil(() -> "报名失败".equals(TestBackend.toast()));
        } finally {
            BackendServer.setReachable(true);
        }
        View result = next(ApplyResultActivity.class).getWindow().getDecorView();
        assertEquals("报名失败", text(result, R.id.tv_result));
        assertEquals("重新提交", text(result, R.id.tv_action));
        // The resend runs on the same result page: its status text and button change in place,
        // from failed and resend to success and view details.
        result.findViewById(R.id.tv_action).performClick();
        TestBackend.runUntil(() -> "报名成功".equals(TestBackend.toast()));
        assertEquals("报名成功", text(result, R.id.tv_result));
        assertEquals("查看详情", text(result, R.id.tv_action));

        // the order sent again heads My trips, with the form's contact and traveller
        newestTrip(slot).performClick();
        View order = next(OrderDetailActivity.class).getWindow().getDecorView();
        assertEquals("王五", text(order, R.id.tv_contact));
        assertEquals("13922223333", text(order, R.id.tv_mobile));
        layout(order);
        assertEquals(name, text(((RecyclerView) order.findViewById(R.id.recyclerView)).getChildAt(0), R.id.tv_name));
    }

    @Test
    public void theFormStartedWithoutATimeListOpensAndAsksForATime() throws Exception {
        RouteDetailActivity route = Robolectric.buildActivity(RouteDetailActivity.class,
                new Intent(app, RouteDetailActivity.class).putExtra("nodeId", 5001)).setup().get();
        TestBackend.runUntil(() -> ((RecyclerView) route.findViewById(R.id.timeListView)).getAdapter() != null);
        route.findViewById(R.id.tv_join).performClick();
        // Consumes the intent the join button started, only to take the route detail it carries;
        // the form is then started again from the test.
        RouteDetailResponse detail = (RouteDetailResponse) shadowOf(app).getNextStartedActivity().getSerializableExtra("routeDetail");
        ApplyActivity.Companion.start(route, detail, null);
        ApplyActivity apply = next(ApplyActivity.class);
        assertEquals(detail.getTitle(), text(apply.getWindow().getDecorView(), R.id.tv_title));

        apply.findViewById(R.id.iv_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog fragment under that tag means the calendar tap opened nothing.
        assertNull(apply.getSupportFragmentManager().findFragmentByTag("dialog_time"));
        apply.findViewById(R.id.rl_bottom).performClick();
        assertEquals("请填写出行时间", TestBackend.toast());
    }

    /** Route 5001's detail page, then its 报名 button: the sign-up form. */
    private ApplyActivity openForm() throws InterruptedException {
        RouteDetailActivity route = Robolectric.buildActivity(RouteDetailActivity.class,
                new Intent(app, RouteDetailActivity.class).putExtra("nodeId", 5001)).setup().get();
        RecyclerView slots = route.findViewById(R.id.timeListView);
        // Waits until the slot list has an adapter, the sign that the route detail has loaded,
        // before tapping join.
        TestBackend.runUntil(() -> slots.getAdapter() != null);
        route.findViewById(R.id.tv_join).performClick();
        return next(ApplyActivity.class);
    }

    /** Picks the first time slot in the form's slot dialog; returns the slot's text. */
    private static String pickSlot(ApplyActivity apply) {
        apply.findViewById(R.id.iv_calendar).performClick();
        // The dialog fragment is added asynchronously; idling the main looper lets the transaction
        // commit so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment times = (DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("dialog_time");
        // Lays out the dialog's own window, which is separate from the activity's, so its slot
        // list has child rows.
        layout(times.getDialog().getWindow().getDecorView());
        RecyclerView timeList = times.getDialog().findViewById(R.id.recyclerView);
        // Reads the slot text before the click, which closes the dialog.
        String slot = text(timeList.getChildAt(0), R.id.tv_time);
        timeList.getChildAt(0).performClick();
        return slot;
    }

    /** Ticks the first traveller on the form's traveller page and hands the choice back to the form; returns that row. */
    private static View pickTraveller(ApplyActivity apply) throws InterruptedException {
        // The traveller screen is started for a result; it is built here from that same intent so
        // the result can be returned to the form.
        apply.findViewById(R.id.add_person).performClick();
        ShadowActivity.IntentForResult pickTraveller = shadowOf(apply).getNextStartedActivityForResult();
        PedestrianActivity travellers = Robolectric.buildActivity(PedestrianActivity.class, pickTraveller.intent).setup().get();
        RecyclerView travellerList = travellers.findViewById(R.id.recyclerView);
        // Waits for more than one adapter item before taking the first child row.
        TestBackend.runUntil(() -> travellerList.getAdapter().getItemCount() > 1);
        layout(travellers.getWindow().getDecorView());
        View first = travellerList.getChildAt(0);
        CheckBox tick = first.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, tick.getVisibility());
        // Ticks the row's checkbox, then taps the row; the screen must then finish with a result
        // whose bean is marked selected.
        tick.performClick();
        first.performClick();
        assertTrue(travellers.isFinishing());
        assertTrue(((PedestrianListResponse.ItemsBean) shadowOf(travellers).getResultIntent().getSerializableExtra("bean")).isSelect());
        shadowOf(apply).receiveResult(pickTraveller.intent, shadowOf(travellers).getResultCode(), shadowOf(travellers).getResultIntent());
        // Lays out the form so its traveller list shows the returned row for the caller.
        layout(apply.getWindow().getDecorView());
        return first;
    }

    /** Opens My trips and checks that its newest order is for route 5001 at that slot and waits (待确认); returns its row. */
    private static View newestTrip(String slot) throws InterruptedException {
        // MyRouteActivity is built without an intent; the first fragment in its manager is taken
        // as the tab that lists every order.
        MyRouteActivity trips = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
        MyRouteFragment all = (MyRouteFragment) trips.getSupportFragmentManager().getFragments().get(0);
        RecyclerView orders = all.getView().findViewById(R.id.recyclerView);
        TestBackend.runUntil(() -> orders.getAdapter().getItemCount() > 0);
        layout(trips.getWindow().getDecorView());
        View newest = orders.getChildAt(0);
        assertEquals("滨江建筑漫步", text(newest, R.id.tv_title));
        assertEquals("待确认", text(newest, R.id.tv_status));
        // Drops the " 出发" suffix from the slot text, so the row's time only needs to contain the
        // rest; a slot text without that suffix is used whole.
        assertTrue(text(newest, R.id.tv_time).contains(slot.replace(" 出发", "")));
        return newest;
    }

    /**
     * Pops one started intent and fails unless it targets the expected activity; an out-of-order
     * call consumes the wrong intent.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs 50 ms of queued main-thread work, then measures and lays out at a fixed 1080×1920 so
     * RecyclerViews create their visible child rows.
     */
    private static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Throws if the id is absent under root or does not name a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
