/*
 * Exercises login, registration, the agreement pages and password reset through the real screens
 * against the mock server that AppTestRule starts. The helpers click a view and run the main
 * looper until a toast shows or another activity is started. They then return the toast text, the
 * started activity (through follow) or its intent. serverUser and assertStoredUser read the
 * server's users table and the local database, so each test checks both sides. Validation is
 * walked in the order each screen applies it, one field per step, so each toast names the first
 * field still wrong.
 */
package com.sc.arguide.modular.login;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.follow;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.page.AlreadyReadActivity;
import com.sc.arguide.modular.login.page.ForgetPassword2Activity;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.login.page.RegisterActivity;
import com.sc.arguide.modular.main.page.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs: log in, register, the user agreement, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Builds a fresh, fully set-up login screen on every call, so tests never share one.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Clicks the view and runs the main looper until a toast shows; returns its text. */
    private static String toastAfterClick(Activity activity, int id) {
        // Clearing earlier toasts is what makes the wait below end on this click's toast and not
        // an older one.
        ShadowToast.reset();
        click(activity, id);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and runs the main looper until the activity starts another; returns it. */
    private static <T extends Activity> T followClick(Activity activity, int id) {
        click(activity, id);
        // The wait only peeks, so the started intent is still there for follow to take and start.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return follow(activity);
    }

    /**
     * Scans the server's users rows by telephone and returns null when none match, which the tests
     * use to show nothing was registered.
     */
    private static JsonObject serverUser(AppTestRule app, String phone) {
        for (var row : app.server.table("users")) {
            if (row.getAsJsonObject().get("telephone").getAsString().equals(phone)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Checks the in-memory user and that the local database holds exactly one user row with the
     * same phone.
     */
    private static void assertStoredUser(String phone) {
        assertEquals(phone, GlobalVarUtil.USER_INFO.getTelephone());
        List<UserInfoPo> stored = DbManager.getInstance().queryObj(UserInfoPo.class, "");
        assertEquals(1, stored.size());
        assertEquals(phone, stored.get(0).getTelephone());
    }

    @Test
    public void myTabWhileLoggedOutLogsTheUserIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The my tab opens login while no user is set.
        click(main, R.id.navigation_my);
        LoginActivity login = follow(main);
        type(login, R.id.edt_user_name, "13800000001");
        type(login, R.id.edt_password, "abc12345");
        // A good login returns to main and sets user id 1 with username 小导 from the server's
        // record.
        Intent next = clickUntilStarted(login, R.id.rl_login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, GlobalVarUtil.USER_INFO.getId());
        assertEquals("小导", GlobalVarUtil.USER_INFO.getUsername());
        assertStoredUser("13800000001");
    }

    /**
     * Same wait as followClick, but returns the started intent without starting that activity, for
     * targets the test does not drive.
     */
    private static Intent clickUntilStarted(Activity activity, int id) {
        click(activity, id);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersMessage() {
        LoginActivity login = login();
        // The checks run in order: empty phone, then a phone the format rejects (12800000001 fails
        // where 13800000001 passes), then empty password, then the server's wrong-password
        // message.
        assertEquals("请输入手机号码...", toastAfterClick(login, R.id.rl_login));
        type(login, R.id.edt_user_name, "12800000001");
        assertEquals("请输入有效的手机号码...", toastAfterClick(login, R.id.rl_login));
        type(login, R.id.edt_user_name, "13800000001");
        assertEquals("请输入密码...", toastAfterClick(login, R.id.rl_login));
        type(login, R.id.edt_password, "wrong999");
        assertEquals("密码错误", toastAfterClick(login, R.id.rl_login));
        // A failed login sets no user and opens nothing.
        assertNull(GlobalVarUtil.USER_INFO);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithTheIssuedCodeLogsTheNewUserIn() {
        RegisterActivity register = followClick(login(), R.id.ll_register);
        type(register, R.id.edt_user_name, "13900000009");
        // Asking for a code starts a 30 s countdown and disables the button at once.
        click(register, R.id.btn_get_verification_code);
        TextView getCode = register.findViewById(R.id.btn_get_verification_code);
        assertEquals("30秒后重发", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // The code is read from the mock server once it has issued one, then typed in.
        idleUntil(() -> app.server.lastCode("13900000009") != null);
        type(register, R.id.edt_verification_code, app.server.lastCode("13900000009"));
        type(register, R.id.edt_password, "pass1234");
        // Register stays disabled until the user clause box is ticked.
        assertFalse(register.findViewById(R.id.rl_register).isClickable());
        click(register, R.id.cb_user_clause);
        assertTrue(register.findViewById(R.id.rl_register).isClickable());
        Intent next = clickUntilStarted(register, R.id.rl_register);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertStoredUser("13900000009");
        assertEquals("pass1234", serverUser(app, "13900000009").get("password").getAsString());
        // 30 s of looper time runs the countdown out, and the button shows the resend label and is
        // clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void registerChecksItsFieldsTheCodeAndTheTakenPhone() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The clause is ticked first so the button is enabled and only the field checks can stop
        // the click.
        click(register, R.id.cb_user_clause);
        assertEquals("请输入手机号码...", toastAfterClick(register, R.id.rl_register));
        // Ten digits, one short of a valid phone.
        type(register, R.id.edt_user_name, "1390000000");
        assertEquals("请输入有效的手机号码...", toastAfterClick(register, R.id.rl_register));
        type(register, R.id.edt_user_name, "13900000009");
        // The code is checked for presence before the password is.
        assertEquals("请输入验证码...", toastAfterClick(register, R.id.rl_register));
        type(register, R.id.edt_verification_code, "000000");
        assertEquals("请输入密码...", toastAfterClick(register, R.id.rl_register));
        type(register, R.id.edt_password, "pass1234");
        click(register, R.id.btn_get_verification_code);
        idleUntil(() -> app.server.lastCode("13900000009") != null);
        // Picks a code sure to differ from the issued one: 111111 if the server happened to issue
        // 000000, else 000000.
        String wrong = app.server.lastCode("13900000009").equals("000000") ? "111111" : "000000";
        type(register, R.id.edt_verification_code, wrong);
        assertEquals("验证码错误", toastAfterClick(register, R.id.rl_register));
        // No code was ever issued for 13800000001, yet the reply is the taken-phone message, so
        // that check comes before the code check.
        type(register, R.id.edt_user_name, "13800000001");
        assertEquals("手机号已注册", toastAfterClick(register, R.id.rl_register));
        // Nothing reached the server's users table and no user is set.
        assertNull(serverUser(app, "13900000009"));
        assertNull(GlobalVarUtil.USER_INFO);
    }

    @Test
    public void agreementLinksOpenTheUserAgreementAndThePrivacyTerms() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView clause = register.findViewById(R.id.tv_user_clause);
        // The clause text carries exactly two clickable spans, tapped in order, and each opens
        // AlreadyReadActivity from the register screen.
        ClickableSpan[] links = ((Spanned) clause.getText()).getSpans(0, clause.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"用户协议", "隐私条款"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(clause);
            AlreadyReadActivity page = follow(register);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            WebView web = page.findViewById(R.id.wv_content);
            // Both links load the same agreement page from the mock server's port; only the title
            // tells them apart.
            assertEquals("http://127.0.0.1:" + app.server.getPort() + "/user_agreement.html",
                    shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheIssuedCode() {
        Activity forget1 = followClick(login(), R.id.ll_forget_password);
        type(forget1, R.id.edt_user_name, "13800000001");
        click(forget1, R.id.btn_get_verification_code);
        idleUntil(() -> app.server.lastCode("13800000001") != null);
        type(forget1, R.id.edt_verification_code, app.server.lastCode("13800000001"));
        // Step one accepts the issued code, opens step two and closes itself.
        ForgetPassword2Activity forget2 = followClick(forget1, R.id.rl_next);
        assertTrue(forget1.isFinishing());
        type(forget2, R.id.edt_password, "newpass99");
        // Save checks that the two entries match before checking the password rule; "new" matches
        // itself but fails the rule.
        type(forget2, R.id.edt_confirm_password, "newpass98");
        assertEquals("两次输入的密码不一致...", toastAfterClick(forget2, R.id.rl_save));
        type(forget2, R.id.edt_password, "new");
        type(forget2, R.id.edt_confirm_password, "new");
        assertEquals("密码不符合密码规则，请查看相关密码规则...", toastAfterClick(forget2, R.id.rl_save));
        type(forget2, R.id.edt_password, "newpass99");
        type(forget2, R.id.edt_confirm_password, "newpass99");
        // On success the screen closes and the server row holds the new password.
        assertEquals("重置密码成功,请前往登录...", toastAfterClick(forget2, R.id.rl_save));
        assertTrue(forget2.isFinishing());
        assertEquals("newpass99", serverUser(app, "13800000001").get("password").getAsString());

        LoginActivity login = login();
        type(login, R.id.edt_user_name, "13800000001");
        type(login, R.id.edt_password, "abc12345");
        // The old password is now refused by the server, and the new one logs in and stores the
        // user locally.
        assertEquals("密码错误", toastAfterClick(login, R.id.rl_login));
        type(login, R.id.edt_password, "newpass99");
        clickUntilStarted(login, R.id.rl_login);
        assertStoredUser("13800000001");
    }

    @Test
    public void resetNeedsTheIssuedCodeOfARegisteredPhone() {
        Activity forget1 = followClick(login(), R.id.ll_forget_password);
        type(forget1, R.id.edt_user_name, "13900000009");
        type(forget1, R.id.edt_verification_code, "123456");
        // An unregistered phone is refused before its code is looked at. A registered phone with a
        // code never issued is refused as a wrong code, and neither case opens step two.
        assertEquals("手机号未注册", toastAfterClick(forget1, R.id.rl_next));
        type(forget1, R.id.edt_user_name, "13800000001");
        assertEquals("验证码错误", toastAfterClick(forget1, R.id.rl_next));
        assertNull(shadowOf(forget1).getNextStartedActivity());
    }
}
