/*
 * Tests the Mine tab: the profile header, the screens its rows open, avatar upload through the
 * picture picker, the profile editor, and the pages that load the agreement and About URLs. mine
 * builds MainActivity and switches to the Mine tab. assertOpens clears the started-activity queue,
 * clicks and checks the class of the next intent, and open then builds that activity from the
 * intent. Tests that change the profile first create a fresh account with newAccount, registered
 * with the SMS code the server recorded, so the shared seeded user stays unchanged. glideModel
 * reads Glide's request from a view's tag to see which URL an image view was asked to load.
 */
package com.sh.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.module.util.PrefsUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelectorActivity;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.sh.walking.network.HttpConfig;
import com.sh.walking.ui.MyRouteActivity;
import com.sh.walking.ui.activity.AboutActivity;
import com.sh.walking.ui.activity.HistoryActivity;
import com.sh.walking.ui.activity.LoadingActivity;
import com.sh.walking.ui.activity.LoginActivity;
import com.sh.walking.ui.activity.MsgCenterActivity;
import com.sh.walking.ui.activity.MyCollectionActivity;
import com.sh.walking.ui.activity.MyCommentActivity;
import com.sh.walking.ui.activity.PedestrianActivity;
import com.sh.walking.ui.activity.RegisterFragment;
import com.sh.walking.ui.activity.SettingActivity;
import com.sh.walking.ui.activity.SignActivity;
import com.sh.walking.ui.activity.UserCenterActivity;
import com.sh.walking.ui.activity.WebViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import walking.server.BackendServer;

/** The Mine tab: the profile header and its rows, the avatar, the profile editor, About and the H5 pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with the backend running and no stored token; tests that need a user
        // log in or register explicitly.
        TestBackend.start();
        PrefsUtil.clear(app);
    }

    @Test
    public void headerShowsTheProfileAndTheRowsOpenTheirScreens() throws Exception {
        TestBackend.login(app);
        MainActivity main = mine().get();
        View mine = main.getWindow().getDecorView();
        // The header is filled from an asynchronous profile request, so the first field is polled
        // before the others are read directly.
        TestBackend.runUntil(() -> "城市漫步者".equals(text(mine, R.id.tv_username)));
        assertEquals("上海市 上海市 黄浦区", text(mine, R.id.tv_location));
        assertEquals("走走看看", text(mine, R.id.tv_signature));
        // The avatar is loaded by Glide, so its URL is checked through the request's model rather
        // than any view property.
        TestBackend.runUntil(() -> (HttpConfig.IMAGE_URL + "/uploads/avatar.png").equals(glideModel(main.findViewById(R.id.iv_head))));

        assertOpens(main.findViewById(R.id.rl_userInfo), UserCenterActivity.class);
        assertOpens(main.findViewById(R.id.ltv_route), MyRouteActivity.class);
        assertOpens(main.findViewById(R.id.ltv_pedestrian), PedestrianActivity.class);
        assertOpens(main.findViewById(R.id.ltv_footprint), HistoryActivity.class);
        assertOpens(main.findViewById(R.id.ltv_collection), MyCollectionActivity.class);
        assertOpens(main.findViewById(R.id.ltv_comment), MyCommentActivity.class);
        assertOpens(main.findViewById(R.id.ltv_sign), SignActivity.class);
        assertOpens(main.findViewById(R.id.ltv_setting), SettingActivity.class);
        // The message centre button sits on MineFragment's own title bar, which is found by
        // recursing through nested fragment managers.
        assertOpens(((CommonTitleBar) fragment(main.getSupportFragmentManager(), MineFragment.class).getView().findViewById(R.id.titleBar))
                .getRightImageButton(), MsgCenterActivity.class);
    }

    @Test
    public void avatarFromThePickerIsUploadedAndShown() throws Exception {
        String token = newAccount();
        // Gender is set before the upload, so the last assertion can show the avatar update leaves
        // it unchanged.
        assertNotNull(TestBackend.send("POST", "/api/user/profile.html?access-token=" + token, TestBackend.FORM, "gender=male"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the public Pictures directory if it is missing, so the copy into it
        // succeeds and the picker has an image to list.
        pictures.mkdirs();
        Files.copy(Paths.get("stubs/server/data/uploads/img-red.png"), new File(pictures, "me.png").toPath());
        MainActivity main = mine().get();
        // A new account's nickname begins with "用户"; waiting for it ensures the profile has loaded
        // before the avatar is tapped.
        TestBackend.runUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_username).startsWith("用户"));

        main.findViewById(R.id.iv_head).performClick();
        // The avatar tap starts the picker for a result, so its intent is taken from main's own
        // shadow.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        // The picker's content view is walked by position: its first child is a ListView whose
        // entry 0 is chosen, and its second child is clicked next.
        ViewGroup list = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) list.getChildAt(0)).performItemClick(null, 0, 0);
        list.getChildAt(1).performClick();
        // The picker's result code and intent are delivered to main by hand, because the two
        // activities were built separately.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        TestBackend.runUntil(() -> "上传成功".equals(TestBackend.toast()));
        View head = main.findViewById(R.id.iv_head);
        TestBackend.runUntil(() -> String.valueOf(glideModel(head)).startsWith(HttpConfig.IMAGE_URL + "/uploads/avatar/"));
        JsonObject profile = JsonParser.parseString(TestBackend.send("GET", "/api/user/profile.html?access-token=" + token, null, null))
                .getAsJsonObject().getAsJsonObject("userProfile");
        // The avatar field holds a JSON string containing an array; the first entry's file path,
        // appended to IMAGE_URL, must equal what Glide was asked to load.
        String file = JsonParser.parseString(profile.get("avatar").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("file").getAsString();
        assertEquals(HttpConfig.IMAGE_URL + file, glideModel(head));
        assertEquals("male", profile.get("gender").getAsString());
    }

    @Test
    public void profileEditorSavesNicknameGenderRegionAndSignature() throws Exception {
        String token = newAccount();
        // a district from before, which a newly picked province and city must not keep
        assertNotNull(TestBackend.send("POST", "/api/user/profile.html?access-token=" + token, TestBackend.FORM, "area=玄武区"));
        ActivityController<MainActivity> main = mine();
        View mine = main.get().getWindow().getDecorView();
        TestBackend.runUntil(() -> "未设置个人签名".equals(text(mine, R.id.tv_signature)));
        UserCenterActivity editor = open(main.get(), R.id.rl_userInfo, UserCenterActivity.class);
        // main is paused while the editor is in front and resumed afterwards, the way the header
        // refreshes when a user returns to the tab.
        main.pause();
        TextView save = ((CommonTitleBar) editor.findViewById(R.id.titleBar)).getRightTextView();
        ((EditText) editor.findViewById(R.id.edt_nickname)).setText("");
        save.performClick();
        assertEquals("请输入昵称", TestBackend.toast());

        ((EditText) editor.findViewById(R.id.edt_nickname)).setText("漫步小王");
        editor.findViewById(R.id.rl_sex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog_sex_fragment")).getView().findViewById(R.id.confirm).performClick();
        editor.findViewById(R.id.rl_location).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.edt_signature)).setText("周末去外滩");
        save.performClick();
        // The editor finishes itself once the save succeeds, so the test waits for that before
        // reading the toast.
        TestBackend.runUntil(editor::isFinishing);
        assertEquals("设置成功", TestBackend.toast());

        // Resuming main makes the header reload the saved nickname, region and signature.
        main.resume();
        TestBackend.runUntil(() -> "漫步小王".equals(text(mine, R.id.tv_username)));
        assertEquals("上海 上海 ", text(mine, R.id.tv_location));
        assertEquals("周末去外滩", text(mine, R.id.tv_signature));
        UserCenterActivity again = open(main.get(), R.id.rl_userInfo, UserCenterActivity.class);
        assertEquals("男", text(again.getWindow().getDecorView(), R.id.tv_sex_value));
    }

    @Test
    public void aboutAndTheAgreementPagesLoadTheirUrls() throws Exception {
        // The privacy dialog appears on LoadingActivity; span 1 of its content is the privacy
        // policy link.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        DialogFragment privacy = (DialogFragment) loading.getSupportFragmentManager().findFragmentByTag("PrivacySecretDialog");
        assertPage(() -> clickSpan(privacy.getDialog().findViewById(R.id.tv_content), 1),
                "隐私政策", "http://app.example/api/html5/index.html?sid=1989&category_id=200");

        MainActivity main = mine().get();
        AboutActivity about = open(main, R.id.ltv_about, AboutActivity.class);
        // About loads its page directly into its own WebView, without going through
        // WebViewActivity.
        assertEquals("http://content.example/api/html5/index.html?sid=1989&category_id=194",
                shadowOf((WebView) about.findViewById(R.id.bridgeWebView)).getLastLoadedUrl());
        assertPage(() -> main.findViewById(R.id.ltv_privacy).performClick(),
                "隐私政策", "http://app.example/api/html5/index.html?sid=1989&category_id=200");

        // No one is logged in during this test, so the user-info row opens LoginActivity instead
        // of the profile editor.
        LoginActivity login = open(main, R.id.rl_userInfo, LoginActivity.class);
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            // Span 0 of the register form's agreement checkbox is the user agreement link.
            if (f instanceof RegisterFragment) {
                assertPage(() -> clickSpan(f.getView().findViewById(R.id.accb_protocol), 0),
                        "用户协议", "http://portal.example/api/html5/index.html?sid=1989&category_id=193");
            }
        }
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** The home screen on its Mine tab. */
    private static ActivityController<MainActivity> mine() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the user tab switches the home screen to Mine; callers idle or poll afterwards
        // as they need.
        main.get().findViewById(R.id.brb_main_user).performClick();
        return main;
    }

    /** The view, clicked, starts an activity of the type (a permission request from the home tabs may come before). */
    private Intent assertOpens(View view, Class<? extends Activity> type) {
        // Drains the queue first, so an intent queued earlier, such as a permission request, is
        // not read as this click's result.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // The intent checked by assertOpens is passed on to buildActivity, so the new screen
        // receives its extras.
        return Robolectric.buildActivity(type, assertOpens(from.findViewById(id), type)).setup().get();
    }

    /** The link opens a web page: the scheme intent reaches WebViewActivity, which shows the title and loads the URL. */
    private void assertPage(Runnable click, String title, String url) {
        shadowOf(app).clearNextStartedActivities();
        click.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The link starts an implicit intent, so the package manager resolves which activity
        // handles it.
        assertEquals(WebViewActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((CommonTitleBar) page.findViewById(R.id.titleBar)).getCenterTextView().getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.bridgeWebView)).getLastLoadedUrl());
    }

    private static Fragment fragment(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            // Depth-first search through child fragment managers; it returns null when no fragment
            // of the type is attached.
            Fragment found = type.isInstance(f) ? f : fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void clickSpan(TextView view, int index) {
        ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class)[index].onClick(view);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What Glide was last asked to load into the view. */
    private static Object glideModel(View view) {
        // Glide keeps its request in the view's tag; a null tag means nothing has been loaded into
        // the view yet.
        Object request = view.getTag();
        if (request == null) return null;
        try {
            // getDeclaredField looks only at the request's own class, not its superclasses, for
            // the model field.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account at the stand-in, registered with the code it sent and logged in: its token in PrefsUtil. */
    private String newAccount() throws Exception {
        // Eight random digits, zero-padded, follow the prefix; for example nextInt returning 42
        // gives "13900000042".
        String phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        assertNotNull(TestBackend.send("POST", "/api/forms/send-sms.html?mode=cellphone", TestBackend.JSON,
                "{\"cellphone_code\":\"0086\",\"type\":\"register\",\"account\":\"" + phone + "\"}"));
        // The registration captcha is the code BackendServer recorded for this phone when the SMS
        // request above was handled.
        assertNotNull(TestBackend.send("POST", "/api/passport/register.html?mode=cellphone", TestBackend.JSON, "{\"cellphone_code\":\"0086\",\"account\":\"" + phone
                + "\",\"password\":\"pass1234\",\"password_repeat\":\"pass1234\",\"captcha\":\"" + BackendServer.lastSmsCode(phone) + "\"}"));
        String token = JsonParser.parseString(TestBackend.send("POST", "/api/passport/login.html?mode=password", TestBackend.JSON,
                        "{\"cellphone_code\":\"0086\",\"account\":\"" + phone + "\",\"password\":\"pass1234\"}"))
                .getAsJsonObject().getAsJsonObject("message").get("access_token").getAsString();
        // Storing the token makes the app's screens act as this new account from here on.
        PrefsUtil.setAccessToken(app, token);
        return token;
    }
}
