/*
 * Robolectric tests drive the training check-in screens against a local test backend. Each test
 * starts the backend, clears preferences and logs in, then moves between screens by building each
 * activity from the intent the previous screen started. The default time zone is set to
 * Asia/Shanghai before each test and restored after it, because the check-in windows and the shown
 * times are compared in that zone. openDetail is the shared way into a training's detail: it
 * builds the detail screen, answers the permission screen if one was started, and waits for the
 * title to load. Results that arrive asynchronously are awaited with TestBackend.runUntil, and the
 * main looper is idled before rows or dialogs are read.
 */
package com.sh.walking.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.common.module.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanix.permission.PermissionActivity;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.sh.walking.MainActivity;
import com.sh.walking.PrefsManager;
import com.sh.walking.R;
import com.sh.walking.TestBackend;
import com.sh.walking.response.SignDetailResponse;
import com.sh.walking.response.SignItemBean;
import com.sh.walking.ui.adapter.SignListAdapter;
import com.sh.walking.view.CustomJzvd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Training check-in: the list from Mine, check in and out on site, the check-in info, a training's PDF and video.
 * The device is in Shanghai, as the server's times are.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * Used to read the device's current wall clock, so the expected check-in time is formatted in
     * the same zone the screen uses.
     */
    private static final ZoneId SHANGHAI = ZoneId.of("Asia/Shanghai");
    /**
     * Minute precision, because the enter-time label shows only hours and minutes.
     */
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, which happens before setUp changes the default,
     * so tearDown can put the JVM's own zone back.
     */
    private final TimeZone hostZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Must come before any screen is built, so that every server time the app formats is read
        // in Shanghai time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        TestBackend.start();
        // Prefs are cleared before logging in, so each test starts from its own fresh login and
        // not from a token left by an earlier test.
        PrefsUtil.clear(app);
        TestBackend.login(app);
    }

    @After
    public void tearDown() {
        // Without this, later test classes in the same JVM would silently run in Shanghai time.
        TimeZone.setDefault(hostZone);
    }

    @Test
    public void mineOpensTheTrainingListWhoseRowsOpenTheDetailAndWhoseTitleBarOpensTheInfo() throws Exception {
        // the last reminder snapshot knew no trainings, so Mine shows the sign dot
        PrefsUtil.setReminder(app, "{\"training\":\"0\",\"itinerary\":\"0\",\"building\":\"0\",\"activity\":\"0\",\"news\":\"0\"}");
        // Building MainActivity starts its reminder request to the backend.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.iv_sign);
        // The dot only appears once the server's counts differ from the all-zero snapshot written
        // above.
        TestBackend.runUntil(() -> dot.getVisibility() == View.VISIBLE);
        // Switches to the Mine tab, where the sign entry lives; opening the entry hides the dot.
        main.findViewById(R.id.brb_main_user).performClick();
        main.findViewById(R.id.ltv_sign).performClick();
        assertEquals(View.GONE, dot.getVisibility());

        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // start and never this one again.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, next).setup().get();
        RecyclerView list = sign.findViewById(R.id.signListView);
        // The backend serves three trainings, and the list is filled asynchronously, so the wait
        // ends once all three are in.
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() == 3);
        // Lets the RecyclerView lay out its rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        List<SignItemBean> items = ((SignListAdapter) list.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            SignItemBean item = items.get(i);
            // A start time shaped "yyyy-MM-dd HH:mm:ss" contributes its first 16 characters (date,
            // hour and minute), and the end time contributes its "HH:mm" at indices 11 to 16,
            // giving "yyyy-MM-dd HH:mm-HH:mm".
            String span = item.getTraining_start_time().substring(0, 16) + "-" + item.getTraining_end_time().substring(11, 16);
            // An ended row shows an extra "已结束" label between the title and the address; texts
            // returns the row's texts in layout order.
            assertEquals(item.isIsEnd() ? List.of(item.getTitle(), "已结束", item.getAddress(), span)
                    : List.of(item.getTitle(), item.getAddress(), span), TestBackend.texts(list.getChildAt(i)));
        }
        // Guards that the ended branch above was actually checked and not skipped.
        assertTrue(items.stream().anyMatch(SignItemBean::isIsEnd));

        // A row click opens the detail and passes the row's id as a string extra.
        list.getLayoutManager().findViewByPosition(0).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(items.get(0).getId(), next.getStringExtra("KEY_NODE_ID"));
        ((CommonTitleBar) sign.findViewById(R.id.titleBar)).getRightTextView().performClick();
        assertEquals(SignInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksInWhileTheEnterWindowIsOpenAndOutOnceTheServerClockReachesTheLeaveWindow() throws Exception {
        // With the flag set, a check-in goes straight to the server; the info test below shows
        // that when it is false, the info form opens instead.
        PrefsManager.getInstance().setFlag("KEY_SIGN_INFO", true);   // the check-in info is filled in (job 52)
        SignDetailActivity detail = openDetail(8001);   // enter window -1 h to +3 h, leave window 0 to +8 h of server start
        TextView status = detail.findViewById(R.id.tv_sign_status), clock = detail.findViewById(R.id.hmsView);
        assertEquals("点击签到", status.getText().toString());
        // The clock label is parsed as a time of day, so the tick can be measured after the looper
        // advances.
        LocalTime shown = LocalTime.parse(clock.getText());
        // Advances the main looper's clock by five seconds, which runs the clock's pending ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Duration.between(shown, LocalTime.parse(clock.getText())).getSeconds() >= 4);   // a tick may run a little late

        // Read before the click: if the minute rolls over during the request, the check below
        // accepts either minute.
        String before = LocalTime.now(SHANGHAI).format(HH_MM);
        detail.findViewById(R.id.fl_sign).performClick();
        TestBackend.runUntil(() -> "签到成功".equals(TestBackend.toast()));
        TextView enterTime = detail.findViewById(R.id.tv_enter_time);
        TestBackend.runUntil(() -> enterTime.getText().toString().startsWith("已签到 "));
        assertTrue(List.of("已签到 " + before, "已签到 " + LocalTime.now(SHANGHAI).format(HH_MM)).contains(enterTime.getText().toString()));
        // After checking in, the status reads "签到未开始" because the server clock has not yet reached
        // the leave window.
        assertEquals("签到未开始", status.getText().toString());

        // the clock runs on past the enter window into the leave window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(190));
        // The button offers a check-in again, this time for leaving.
        assertEquals("点击签到", status.getText().toString());
        // Clears the first success toast; otherwise the wait below would pass on the old toast.
        ShadowToast.reset();
        detail.findViewById(R.id.fl_sign).performClick();
        TestBackend.runUntil(() -> "签到成功".equals(TestBackend.toast()));
    }

    @Test
    public void outOfRangeShowsTheAlertAndWithoutATokenTheCheckInAsksForLogin() throws Exception {
        // Drops the token the login in setUp stored, so a check-in click has to ask for a login.
        PrefsUtil.clear(app);
        System.setProperty("walking.location.lat", "31.30");   // about 6 km north of the training
        // The property is cleared in finally, so a failure here cannot leave later tests with the
        // far-away latitude.
        try {
            SignDetailActivity detail = openDetail(8001);
            assertEquals("不在签到范围内", ((TextView) detail.findViewById(R.id.tv_sign_status)).getText().toString());
            // The range alert is shown on its own when the detail opens, with no click needed.
            DialogFragment alert = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("show_alert_dialog");
            assertTrue(alert.isVisible());
            alert.getView().findViewById(R.id.tv_confirm).performClick();
            // Runs the dismissal's fragment transaction; otherwise isAdded would still report
            // true.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(alert.isAdded());

            detail.findViewById(R.id.fl_sign).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Without a token the check-in click shows this dialog instead of calling the server.
            DialogFragment token = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("fragment_token_invalidate");
            token.getDialog().findViewById(R.id.tv_confirm).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("walking.location.lat");
        }
    }

    @Test
    public void checkInWithoutInfoAsksForItAndTheSavedInfoComesBackOnTheInfoScreen() throws Exception {
        // With no saved info, a check-in click opens CommitSignInfoActivity instead of checking
        // in.
        PrefsManager.getInstance().setFlag("KEY_SIGN_INFO", false);
        SignDetailActivity detail = openDetail(8003);   // opens in two days
        detail.findViewById(R.id.fl_sign).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CommitSignInfoActivity.class.getName(), next.getComponent().getClassName());

        CommitSignInfoActivity commit = Robolectric.buildActivity(CommitSignInfoActivity.class, next).setup().get();
        TextView type = commit.findViewById(R.id.tv_unit_type);
        TestBackend.runUntil(() -> !type.getText().toString().equals("请选择"));   // prefilled from the profile
        ((TextView) commit.findViewById(R.id.edt_name)).setText(" ");
        commit.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入您的姓名", TestBackend.toast());

        ((TextView) commit.findViewById(R.id.edt_name)).setText("王建国");
        // Opens the unit-type wheel dialog, which is looked up by its tag once the looper has run.
        commit.findViewById(R.id.ll_unit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) commit.getSupportFragmentManager().findFragmentByTag("show_unit_dialog");
        picker.getDialog().findViewById(R.id.confirm).performClick();   // the wheel's first item, as shown
        assertEquals("设计单位", type.getText().toString());
        ((TextView) commit.findViewById(R.id.edt_unit_name)).setText("城建");
        RecyclerView suggestions = commit.findViewById(R.id.rv_list);
        TestBackend.runUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("城建设计研究院", "城建设计事务所"), TestBackend.texts(suggestions));
        // Picking the second suggestion fills the unit name, which the info screen later shows as
        // "城建设计事务所".
        suggestions.getChildAt(1).performClick();
        ((TextView) commit.findViewById(R.id.edt_phone)).setText("13900000000");
        commit.findViewById(R.id.tv_commit).performClick();
        // A successful save finishes the form and sets the local flag, so the next check-in no
        // longer asks for info.
        TestBackend.runUntil(() -> "保存成功".equals(TestBackend.toast()));
        assertTrue(commit.isFinishing());
        assertTrue(PrefsManager.getInstance().getFlag("KEY_SIGN_INFO"));

        // This training opens in two days, so the click stops at the time check with a toast and
        // starts no screen.
        detail.findViewById(R.id.fl_sign).performClick();   // check-in goes on to the time window
        assertEquals("未到签到时间，请稍后再试~", TestBackend.toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PrefsManager.getInstance().setFlag("KEY_SIGN_INFO", false);   // a device setting: unset again as after a reinstall
        // The info screen loads the saved info from the server, since the local flag was cleared
        // just above.
        SignInfoActivity info = Robolectric.buildActivity(SignInfoActivity.class).setup().get();
        TextView phone = info.findViewById(R.id.edt_phone);
        TestBackend.runUntil(() -> phone.length() > 0);
        assertEquals(List.of("王建国", "设计单位", "城建设计事务所", "13900000000"), List.of(
                ((TextView) info.findViewById(R.id.edt_name)).getText().toString(), ((TextView) info.findViewById(R.id.tv_unit_type)).getText().toString(),
                ((TextView) info.findViewById(R.id.edt_unit_name)).getText().toString(), phone.getText().toString()));
        // The changed phone number is saved through the title bar's right text, which finishes the
        // screen once the save succeeds.
        phone.setText("13900000001");
        ((CommonTitleBar) info.findViewById(R.id.titleBar)).getRightTextView().performClick();
        TestBackend.runUntil(info::isFinishing);
        assertEquals("保存成功", TestBackend.toast());
        assertTrue(PrefsManager.getInstance().getFlag("KEY_SIGN_INFO"));
    }

    @Test
    public void theTrainingPdfIsDownloadedFromTheServerAndItsLinkShared() throws Exception {
        SignDetailActivity detail = openDetail(8001);
        // A training that is not yet over offers its notice PDF under this label.
        assertEquals("培训须知", ((TextView) detail.findViewById(R.id.tv_profile)).getText().toString());
        detail.findViewById(R.id.ll_profile).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The PDF screen receives both the title and the file's full server URL.
        String url = System.getProperty("walking.server") + "/uploads/guide.pdf";
        assertEquals(List.of("培训须知", url), List.of(next.getStringExtra("KEY_TITLE"), next.getStringExtra("KEY_FILE")));
        File cached = new File(app.getExternalCacheDir(), "guide.pdf");
        // Removes any copy left by an earlier run, so the byte comparison below checks a fresh
        // download.
        cached.delete();

        // The controller is kept so the activity can still be fetched after setup throws.
        ActivityController<PDFDetailActivity> controller = Robolectric.buildActivity(PDFDetailActivity.class, next);
        // Showing the pages needs PdfRenderer, which cannot open a file under Robolectric: ParcelFileDescriptor.detachFd
        // fails on the JVM and pdfium (PdfDocumentProxy.createFromFd) is native, with no shadow in LEGACY graphics mode.
        // So the downloaded file's rendering, posted to the main thread, throws here.
        RuntimeException rendering = assertThrows(RuntimeException.class, () -> {
            controller.setup();
            // The condition never holds, so the wait keeps running the looper until the posted
            // rendering task throws out of it.
            TestBackend.runUntil(() -> false);
        });
        // Makes sure the exception came from the rendering step and not from some earlier failure
        // during setup or download.
        assertTrue(Arrays.toString(rendering.getStackTrace()).contains("PDFDetailActivity.openPdf"));
        PDFDetailActivity pdf = controller.get();
        // The cached download must match the stub server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/uploads/guide.pdf")), Files.readAllBytes(cached.toPath()));

        ((CommonTitleBar) pdf.findViewById(R.id.titleBar)).getRightImageButton().performClick();
        // The title bar's share button shows the share panel.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.icd_share).getVisibility());
        pdf.findViewById(R.id.tv_wechat_friend).performClick();
        // Sharing to WeChat friends sends the PDF's title and its server URL, not the cached file.
        assertEquals(List.of(Wechat.NAME, "培训须知", url), List.of(Platform.lastShared().getName(), Platform.lastShared().getShareParams().getTitle(), Platform.lastShared().getShareParams().getUrl()));
        TestBackend.runUntil(() -> "分享成功".equals(TestBackend.toast()));
    }

    @Test
    public void aFailingPdfDownloadSaysItCannotOpen() throws Exception {
        // Binding port 0 gets a free port, and closing the socket leaves that port with no
        // listener, so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        cannotOpen("http://127.0.0.1:" + closedPort + "/uploads/guide.pdf");

        // the server has no such file
        cannotOpen(System.getProperty("walking.server") + "/uploads/missing.pdf");

        // the connection drops while the file comes in
        try (ServerSocket socket = new ServerSocket(0)) {
            // A one-shot server that reads the request, sends headers promising 100000 bytes but
            // only a few, and then closes the connection, so the download ends short.
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads the request headers up to the blank line that ends them, so the reply
                    // is not sent before the request is fully received.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\nContent-Length: 100000\r\n\r\n"
                            + "%PDF-1.4\n").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                    // the test fails on its own
                }
            }).start();
            // Kept inside the try so the listening socket stays open until the failure has been
            // seen.
            cannotOpen("http://127.0.0.1:" + socket.getLocalPort() + "/uploads/guide.pdf");
        }
    }

    /** Opens the PDF screen on this file: it says it cannot open it, and its loading dialog is gone. */
    private void cannotOpen(String url) throws InterruptedException {
        // Clears earlier toasts, so each call waits for its own "打开失败".
        ShadowToast.reset();
        Intent intent = new Intent(app, PDFDetailActivity.class).putExtra("KEY_TITLE", "培训须知").putExtra("KEY_FILE", url);
        PDFDetailActivity pdf = Robolectric.buildActivity(PDFDetailActivity.class, intent).setup().get();
        TestBackend.runUntil(() -> "打开失败".equals(TestBackend.toast()));
        // The loading dialog must be removed on failure and not left over the screen.
        assertNull(pdf.getSupportFragmentManager().findFragmentByTag("fragment_loading"));
    }

    @Test
    public void theTrainingVideoPlaysStopsForSharingAndLeavesFullScreenBeforeTheScreen() throws Exception {
        SignDetailActivity detail = openDetail(8002);   // ended, with its recording
        // An ended training offers its recording under this label instead of the PDF.
        assertEquals("培训回放", ((TextView) detail.findViewById(R.id.tv_profile)).getText().toString());
        detail.findViewById(R.id.ll_profile).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The thumbnail URL is the one expected in the Moments share below.
        String url = System.getProperty("walking.server") + "/uploads/training.mp4", thumb = System.getProperty("walking.server") + "/uploads/img-grey.png";

        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, next).setup().get();
        CustomJzvd player = video.findViewById(R.id.cj_video);
        assertEquals(List.of(url, "培训回放"), List.of(player.jzDataSource.getCurrentUrl().toString(), player.jzDataSource.title));
        // Opening the screen starts the player, which is then preparing and registered as the
        // current player.
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        assertEquals(player, Jzvd.CURRENT_JZVD);

        player.fullscreenButton.performClick();
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        // A back press while in full screen only leaves full screen; the screen stays open.
        video.onBackPressed();
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);
        assertFalse(video.isFinishing());

        ((CommonTitleBar) video.findViewById(R.id.titleBar)).getRightImageButton().performClick();
        // The share button stops playback and clears the current player before the panel is shown.
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        assertNull(Jzvd.CURRENT_JZVD);
        ImageView background = video.findViewById(R.id.iv_profile_bg);
        TestBackend.runUntil(() -> background.getDrawable() != null);   // the thumb behind the share panel
        video.findViewById(R.id.tv_wechat_pengyouquan).performClick();
        // A Moments share also carries the thumbnail as its image URL.
        assertEquals(List.of(WechatMoments.NAME, "培训回放", url, thumb),
                List.of(Platform.lastShared().getName(), Platform.lastShared().getShareParams().getTitle(), Platform.lastShared().getShareParams().getUrl(), Platform.lastShared().getShareParams().getImageUrl()));
        // Out of full screen, a back press finishes the screen.
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void anEndedTrainingLeftWithoutItsSignInfoShowsNoTimes() throws Exception {
        SignDetailActivity detail = openDetail(8002);   // ended
        // Fetches the detail JSON the screen itself loads, so the response can be altered and fed
        // in directly.
        JsonObject json = JsonParser.parseString(TestBackend.send("GET", "/api/nodes/8002.html?sid=1989&cid=196&mid=18"
                + "&user-relations=enterTraining,leaveTraining&expand=signInfo", null, null)).getAsJsonObject();
        // Marks the user as both entered and left but with no signInfo; both time labels then fall
        // back to "未签到".
        json.add("_userRelations", JsonParser.parseString("{\"enterTraining\":true,\"leaveTraining\":true}"));
        json.add("signInfo", JsonNull.INSTANCE);
        detail.onSuccess(new Gson().fromJson(json, SignDetailResponse.class));
        assertEquals(List.of("未签到", "未签到"), List.of(((TextView) detail.findViewById(R.id.tv_enter_time)).getText().toString(),
                ((TextView) detail.findViewById(R.id.tv_leave_time)).getText().toString()));
    }

    /** Opens a training's detail as its list row does, answers the location request and waits for the detail. */
    private SignDetailActivity openDetail(long id) throws Exception {
        // The id goes in as a string extra, as the list row passes it.
        Intent intent = new Intent(app, SignDetailActivity.class).putExtra("KEY_NODE_ID", String.valueOf(id));
        SignDetailActivity detail = Robolectric.buildActivity(SignDetailActivity.class, intent).setup().get();
        // When a permission screen was started, it is built, its request is granted on the
        // application and its result callback is run, as if the user had allowed it.
        Intent ask = shadowOf(app).getNextStartedActivity();
        if (ask != null && ask.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
            PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // Clears what the permission step started, so the caller's next getNextStartedActivity
            // sees only starts made after this.
            shadowOf(app).clearNextStartedActivities();
        }
        TextView title = detail.findViewById(R.id.tv_title);
        // A non-empty title shows that the detail response has arrived and been bound.
        TestBackend.runUntil(() -> title.length() > 0);
        return detail;
    }
}
