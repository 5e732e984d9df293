/*
 * Drives the account screens of com.sh.walking end to end under Robolectric against BackendServer,
 * started through TestBackend: register, log in, reset and change the password, session expiry,
 * mobile binding, cache clearing and log out. Each test starts at MainActivity, clicks through the
 * real views, takes the intent the app started and builds the next activity from it with start().
 * Outcomes are read from TestBackend's last toast, from the token kept by PrefsUtil, and by
 * logging in to the backend directly with token(). Asynchronous steps are awaited with
 * TestBackend.runUntil, while synchronous input checks are asserted straight after the click.
 */
package com.sh.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.common.module.util.PrefsUtil;
import com.google.gson.JsonParser;
import com.sh.walking.ui.activity.BindMobileActivity;
import com.sh.walking.ui.activity.ChangePwdActivity;
import com.sh.walking.ui.activity.ForgetPwdActivity;
import com.sh.walking.ui.activity.HistoryActivity;
import com.sh.walking.ui.activity.LoginActivity;
import com.sh.walking.ui.activity.LoginFragment;
import com.sh.walking.ui.activity.RegisterFragment;
import com.sh.walking.ui.activity.SettingActivity;
import com.sh.walking.util.PushAliasManager;
import com.sh.walking.view.PasswordInputLayout;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import walking.server.BackendServer;

/** Account jobs from Mine and its settings: register, log in, reset and change the password, session expiry, bind, cache, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Robolectric's application, shared by the prefs, shadows and started-activity queue used
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The backend is started and the prefs wiped before every test, so each test begins logged
        // out, with no token left from an earlier one.
        TestBackend.start();
        PrefsUtil.clear(app);
    }

    @Test
    public void registerTabSignsUpWithTheCodeTheServerSent() throws Exception {
        LoginActivity login = loginFromMine();
        // Clicks every TextView in the login screen whose text is "注册", which switches it to
        // RegisterFragment before the fragment is looked up.
        clickText(login.getWindow().getDecorView(), "注册");
        View page = fragment(login, RegisterFragment.class).getView();
        String phone = newPhone();
        type(page, R.id.edt_mobile, phone);
        // Asks for the SMS code. After the success toast arrives, the label reading "60s" shows
        // the countdown started at sixty seconds.
        page.findViewById(R.id.countDownTextView).performClick();
        TestBackend.runUntil(() -> "获取验证码成功".equals(TestBackend.toast()));
        assertEquals("60s", text(page, R.id.countDownTextView));
        // The backend keeps the last code it sent to each phone, so the test can type the real
        // code without any SMS.
        String code = BackendServer.lastSmsCode(phone);

        type(page, R.id.edt_code, code);
        type(page, R.id.edt_pwd, "pass1234");
        type(page, R.id.edt_confirm_pws, "pass1234");
        page.findViewById(R.id.btn_register).performClick();
        // Every field is valid here except the agreement box, so this toast shows the agreement is
        // checked before anything else, and before any request is made.
        assertEquals("请勾选并同意协议", TestBackend.toast());

        page.findViewById(R.id.accb_protocol).performClick();
        // Once the box is ticked, a confirmation that differs from the password is rejected on the
        // device, synchronously.
        type(page, R.id.edt_confirm_pws, "pass12345");
        page.findViewById(R.id.btn_register).performClick();
        assertEquals("密码输入不一致", TestBackend.toast());

        type(page, R.id.edt_confirm_pws, "pass1234");
        // Picks a code certain to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000". The server then refuses the registration.
        type(page, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.btn_register).performClick();
        TestBackend.runUntil(() -> "注册失败".equals(TestBackend.toast()));

        type(page, R.id.edt_code, code);
        page.findViewById(R.id.btn_register).performClick();
        // A successful registration finishes LoginActivity. token() then logs in directly to prove
        // the account exists with this password.
        TestBackend.runUntil(login::isFinishing);
        assertEquals("注册成功", TestBackend.toast());
        assertNotNull(token(phone, "pass1234"));
    }

    @Test
    public void loginTabSavesTheTokenResumesPushAndMineShowsTheUser() throws Exception {
        // Push is stopped first, so the later check that it is not stopped shows that logging in
        // resumed it.
        PushAliasManager.getInstance().stopPush(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = loginFromMine(main.get());
        // Main is paused while LoginActivity is in front, as it would be on a device, and is
        // resumed only after the login to check the Mine header.
        main.pause();
        View page = fragment(login, LoginFragment.class).getView();
        page.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", TestBackend.toast());
        type(page, R.id.edt_mobile, TestBackend.DEMO_PHONE);
        page.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", TestBackend.toast());
        // The two empty-field checks happen before any request. PrefsUtil reports a missing token
        // as "", not null.
        assertEquals("", PrefsUtil.getAccessToken(app));

        type(page, R.id.edt_pwd, TestBackend.DEMO_PASSWORD);
        page.findViewById(R.id.btn_login).performClick();
        TestBackend.runUntil(login::isFinishing);
        assertFalse(PrefsUtil.getAccessToken(app).isEmpty());
        assertFalse(JPushInterface.isPushStopped(app));
        // The alias flag is set later, after the push alias call answers, so it is awaited rather
        // than asserted.
        TestBackend.runUntil(() -> PrefsManager.getInstance().getFlag("jPush_alias"));

        main.resume();
        // "城市漫步者" is the user name the backend gives the demo account, so its appearance shows
        // Mine reloaded the user after the resume.
        TestBackend.runUntil(() -> "城市漫步者".equals(text(main.get().getWindow().getDecorView(), R.id.tv_username)));
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
        // The account is created with direct HTTP calls, so this test exercises only the reset
        // screens.
        String phone = newAccount("old12345");
        LoginActivity login = loginFromMine();
        fragment(login, LoginFragment.class).getView().findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = start(login, ForgetPwdActivity.class);
        View page = forget.getWindow().getDecorView();
        type(page, R.id.edt_mobile, phone);
        page.findViewById(R.id.countDownTextView).performClick();
        TestBackend.runUntil(() -> "获取验证码成功".equals(TestBackend.toast()));
        type(page, R.id.edt_pwd, "new12345");
        type(page, R.id.edt_confirm_pws, "new12345");
        page.findViewById(R.id.btn_confirm).performClick();
        // The code was requested but has not been typed yet, so the empty code is what the confirm
        // button rejects.
        assertEquals("请输入验证码", TestBackend.toast());

        type(page, R.id.edt_code, BackendServer.lastSmsCode(phone));
        page.findViewById(R.id.btn_confirm).performClick();
        TestBackend.runUntil(forget::isFinishing);
        assertEquals("重置密码成功", TestBackend.toast());
        // Logging in with the new password proves the reset took effect on the backend.
        assertNotNull(token(phone, "new12345"));
    }

    @Test
    public void expiredSessionAsksToLogInAgainAndOfflineCallsSayNetworkError() throws Exception {
        // A token the backend will refuse is placed before MainActivity starts, so the screens run
        // as logged in until a call is rejected.
        PrefsUtil.setAccessToken(app, "expired-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_user).performClick();
        // Clearing the active network after Mine has opened makes the device look offline for
        // HistoryActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.ltv_footprint).performClick();
        HistoryActivity history = start(main, HistoryActivity.class);
        // The network-error toast is asserted straight after the activity starts. The token-expiry
        // dialog is awaited separately below.
        assertEquals(app.getString(R.string.network_error), TestBackend.toast());

        // The dialog is found by its fragment tag once it has been added.
        TestBackend.runUntil(() -> history.getSupportFragmentManager().findFragmentByTag("fragment_token_invalidate") != null);
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("fragment_token_invalidate");
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        // Confirming the dialog starts LoginActivity and finishes the history screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        String phone = newAccount("old12345");
        // The token is got directly from the backend and stored, so the settings screen opens as
        // this account.
        PrefsUtil.setAccessToken(app, token(phone, "old12345"));
        ChangePwdActivity change = start(settingsFromMine(), ChangePwdActivity.class, R.id.ltv_pwd);
        ((PasswordInputLayout) change.findViewById(R.id.edt_old_pwd)).getEditText().setText("old12345");
        change.findViewById(R.id.btn_confirm).performClick();
        // Only the old password is filled in, so the missing new password is rejected before any
        // request.
        assertEquals("请输入您的新密码", TestBackend.toast());

        ((PasswordInputLayout) change.findViewById(R.id.edt_new_pwd)).getEditText().setText("new12345");
        change.findViewById(R.id.btn_confirm).performClick();
        TestBackend.runUntil(change::isFinishing);
        assertEquals("修改密码成功", TestBackend.toast());
        // token() gives null when the backend refuses the login, so this shows the old password
        // stopped working.
        assertNull(token(phone, "old12345"));
        assertNotNull(token(phone, "new12345"));
    }

    @Test
    public void bindMobileWithTheSmsCode() throws Exception {
        String phone = newAccount("bind1234");
        PrefsUtil.setAccessToken(app, token(phone, "bind1234"));
        // The row click opens the bind screen, and start() skips any other intents until it finds
        // it.
        BindMobileActivity bind = start(settingsFromMine(), BindMobileActivity.class, R.id.ltv_mobile);
        String mobile = newPhone();
        type(bind.getWindow().getDecorView(), R.id.edt_mobile, mobile);
        bind.findViewById(R.id.countDownTextView).performClick();
        TestBackend.runUntil(() -> "获取验证码成功".equals(TestBackend.toast()));
        bind.findViewById(R.id.confirm).performClick();
        assertEquals("请输入验证码", TestBackend.toast());

        type(bind.getWindow().getDecorView(), R.id.edt_code, BackendServer.lastSmsCode(mobile));
        bind.findViewById(R.id.confirm).performClick();
        TestBackend.runUntil(bind::isFinishing);
        assertEquals("绑定成功", TestBackend.toast());
        // After binding, the new mobile logs in with the account's existing password, so the
        // number was attached to the same account.
        assertNotNull(token(mobile, "bind1234"));
    }

    @Test
    public void clearCacheWipesThePrefs() throws Exception {
        TestBackend.login(app);
        // Marking the app as not first-in lets the test see that clearing the cache resets the
        // flag as well as the token.
        PrefsUtil.markNotFirstIn(app);
        SettingActivity setting = settingsFromMine();
        setting.findViewById(R.id.ltv_cache).performClick();
        // The toast is asserted straight after the click, so clearing must finish synchronously.
        assertEquals("缓存已清", TestBackend.toast());
        assertEquals("", PrefsUtil.getAccessToken(app));
        assertTrue(PrefsUtil.isFirstIn(app));
    }

    @Test
    public void logoutDropsTheTokenStopsPushAndMineShowsLoggedOut() throws Exception {
        TestBackend.login(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.brb_main_user).performClick();
        // Waits until Mine shows the logged-in name, so the later logged-out header is a change
        // caused by logging out.
        TestBackend.runUntil(() -> "城市漫步者".equals(text(main.get().getWindow().getDecorView(), R.id.tv_username)));
        main.get().findViewById(R.id.ltv_setting).performClick();
        SettingActivity setting = start(main.get(), SettingActivity.class);
        // Main is paused while settings is in front. Its resume after the logout is where the
        // header is checked.
        main.pause();
        setting.findViewById(R.id.btn_logout).performClick();
        TestBackend.runUntil(setting::isFinishing);
        assertEquals("", PrefsUtil.getAccessToken(app));
        assertTrue(JPushInterface.isPushStopped(app));

        main.resume();
        View mine = main.get().getWindow().getDecorView();
        // After the resume, the header must return to the logged-out label and signature.
        TestBackend.runUntil(() -> "登录/注册".equals(text(mine, R.id.tv_username)));
        assertEquals("点击登录享受更多信息", text(mine, R.id.tv_signature));
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Mine's header, logged out, opens the login screen. */
    private LoginActivity loginFromMine() throws Exception {
        // Builds a fresh MainActivity each call, so repeated use does not share screens.
        return loginFromMine(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private LoginActivity loginFromMine(MainActivity main) throws Exception {
        // Opens the Mine tab. The header is then awaited in its logged-out state before the user
        // row is clicked, so the click lands on the login entry.
        main.findViewById(R.id.brb_main_user).performClick();
        TestBackend.runUntil(() -> "登录/注册".equals(text(main.getWindow().getDecorView(), R.id.tv_username)));
        main.findViewById(R.id.rl_userInfo).performClick();
        return start(main, LoginActivity.class);
    }

    /** Mine's 设置 row, logged in. */
    private SettingActivity settingsFromMine() throws Exception {
        // Unlike loginFromMine, this does not wait for the header. The settings row is clicked as
        // soon as the Mine tab opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_user).performClick();
        main.findViewById(R.id.ltv_setting).performClick();
        return start(main, SettingActivity.class);
    }

    /**
     * Clicks the row that opens the activity, then finds and builds it as start(from, type) does.
     */
    private <T extends Activity> T start(Activity from, Class<T> type, int row) {
        from.findViewById(row).performClick();
        return start(from, type);
    }

    /** The activity the app started last, which must be of the given type, created and resumed. */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        // Intents are taken from the queue until one names the wanted class. Intents skipped on
        // the way are discarded, and one without a component never matches.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(type.getSimpleName() + " not started", intent);
        // setup() creates, starts and resumes the activity from the app's own intent, so any
        // extras it carries reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the first fragment of this type held by the activity's support fragment manager.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The cast fails with ClassCastException if the id belongs to a view that is not an EditText.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the whole tree depth first and clicks every TextView with this exact text, not just
     * the first one found.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static String newPhone() {
        // Always eleven digits: "139" and the random number padded to eight. For example, 4321
        // gives "13900004321".
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** A new account at the stand-in, registered with the code it sent. */
    private static String newAccount(String password) throws Exception {
        String phone = newPhone();
        // The SMS request comes first so the backend has a code for this phone. The register call
        // then reads that code with lastSmsCode.
        TestBackend.send("POST", "/api/forms/send-sms.html?mode=cellphone", TestBackend.JSON,
                "{\"cellphone_code\":\"0086\",\"type\":\"register\",\"account\":\"" + phone + "\"}");
        TestBackend.send("POST", "/api/passport/register.html?mode=cellphone", TestBackend.JSON,
                "{\"cellphone_code\":\"0086\",\"account\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"password_repeat\":\"" + password + "\",\"captcha\":\"" + BackendServer.lastSmsCode(phone) + "\"}");
        return phone;
    }

    /** The stand-in's token for this phone and password, or null if it refuses them. */
    private static String token(String phone, String password) throws Exception {
        String reply = TestBackend.send("POST", "/api/passport/login.html?mode=password", TestBackend.JSON,
                "{\"cellphone_code\":\"0086\",\"account\":\"" + phone + "\",\"password\":\"" + password + "\"}");
        // A null reply from TestBackend.send gives null. Otherwise the token is read from
        // message.access_token in the JSON reply.
        return reply == null ? null
                : JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("message").get("access_token").getAsString();
    }
}
