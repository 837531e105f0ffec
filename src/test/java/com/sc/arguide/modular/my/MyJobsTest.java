/*
 * Drives the user-profile screens under Robolectric against the stub server in AppTestRule, and
 * checks what each action does to the screen, to the server's tables and to the local DbManager
 * store. Each test first seeds the logged-in user through logIn, which sets
 * GlobalVarUtil.USER_INFO and also inserts the row, so screens that read either source see the
 * same user. Asynchronous work is awaited with idleUntil on a visible outcome, such as a toast, a
 * finishing activity or a stored value, rather than on fixed delays. Tests that lower the static
 * GlobalVarUtil.PAGE_NUMBER depend on resetPageSize to restore it for the tests that follow.
 */
package com.sc.arguide.modular.my;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.screenText;
import static com.sc.arguide.AppTestRule.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.UseCouponDialog;
import com.sc.arguide.modular.login.page.LaunchActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.modular.my.page.AboutUsActivity;
import com.sc.arguide.modular.my.page.ChangePhoneActivity;
import com.sc.arguide.modular.my.page.FeedbackActivity;
import com.sc.arguide.modular.my.page.MyCouponActivity;
import com.sc.arguide.modular.my.page.SettingActivity;
import com.sc.arguide.modular.my.page.UpdatePasswordActivity;
import com.sc.arguide.modular.my.page.UserInfoActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "my" screens: avatar, password, phone, feedback, coupons, settings, about us. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /**
     * Supplies app.server, the stub backend whose tables the tests seed from and read back after
     * each action.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Runs after every test, whether it passed or failed, because the coupon tests lower a static
     * page size that later tests in the same JVM would otherwise inherit.
     */
    @After
    public void resetPageSize() {
        GlobalVarUtil.PAGE_NUMBER = 10;
    }

    /** Seed user 1 logged in, as LoginActivity leaves it: in memory and stored. */
    private UserInfoPo logIn() {
        // Builds the user from the first seed row of the server's users table, so the session and
        // the server row start out identical.
        UserInfoPo user = new Gson().fromJson(app.server.table("users").get(0), UserInfoPo.class);
        // The seed row holds a server-relative head path; prefixing the configured server root
        // gives the full URL the screens load, which is why later checks compare with endsWith.
        user.setHeadImage(System.getProperty("arguide.server") + user.getHeadImage());
        // Both copies are needed: screens read the static user, while the launch path and the
        // asserts below read the database.
        GlobalVarUtil.USER_INFO = user;
        DbManager.getInstance().insert(user);
        return user;
    }

    private static UserInfoPo storedUser() {
        // logIn inserts exactly one row, so the first row is the logged-in user, and null means
        // logout has cleared the store.
        List<UserInfoPo> users = DbManager.getInstance().queryObj(UserInfoPo.class, "");
        return users.isEmpty() ? null : users.get(0);
    }

    private JsonObject serverUser() {
        // Called again after each action, so every assert reads the row as it stands at that
        // moment.
        return app.server.table("users").get(0).getAsJsonObject();
    }

    private static String toast() {
        // Only the latest toast can be read, so a test that expects several messages checks each
        // one right after the click that raises it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void avatarPickedIsUploadedAndShown() throws Exception {
        logIn();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Tapping the cover row must start the picture selector for a result rather than change
        // the image in place.
        click(screen, R.id.rl_user_cover);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.intent.getComponent().getClassName());

        // The picked photo and its crop are different images, so the byte comparison below can
        // tell which of the two was uploaded.
        File photo = new File(screen.getCacheDir(), "IMG_0001.png");
        Files.copy(new File("stubs/server/files/shop.png").toPath(), photo.toPath());
        File cut = new File(screen.getCacheDir(), "CROP_0001.png");
        Files.copy(new File("stubs/server/files/place.png").toPath(), cut.toPath()); // 32 px, the seed head 48 px
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // With cut set, the cut path is the file that has to reach the server, as the download
        // check confirms.
        media.setCut(true);
        media.setCutPath(cut.getPath());
        // Packs the result the way PictureSelector does, so the screen's result handling parses a
        // real result intent.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        // The upload runs in the background; its success toast marks the point at which the new
        // head path has been set.
        idleUntil(() -> "上传成功".equals(toast()));
        String head = GlobalVarUtil.USER_INFO.getHeadImage();
        // The server assigns a new relative path, and the local URL must end with it, which shows
        // the client used the server's reply and not the local file path.
        assertTrue(head.endsWith(serverUser().get("headImage").getAsString()));
        // Downloading the new head and matching it byte for byte against the crop proves that the
        // cropped file, not the original photo, was sent.
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(Files.readAllBytes(cut.toPath()), in.readAllBytes());
        }
        // The database write can lag behind the in-memory update, so it is awaited separately.
        idleUntil(() -> head.equals(storedUser().getHeadImage()));
        ImageView cover = screen.findViewById(R.id.iv_user_cover);
        // A width of 32 identifies the crop, because the seed head is 48 px wide; the image is
        // decoded off the main thread, hence the wait.
        idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 32);
        // The upload overlay must be hidden again once the upload has finished.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_upload_user_cover).getVisibility());
    }

    @Test
    public void avatarPickCancelledOrUploadFailedKeepsTheOldCover() throws Exception {
        String head = logIn().getHeadImage();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(screen, R.id.rl_user_cover);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled pick carries an empty intent; the screen must ignore it and leave the
        // overlay hidden.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_upload_user_cover).getVisibility());

        File photo = new File(screen.getCacheDir(), "IMG_0002.png");
        Files.copy(new File("stubs/server/files/place.png").toPath(), photo.toPath());
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // The screen is already built, so the upload can fail here only if the app reads this
        // property for each request.
        System.setProperty("arguide.server", "http://127.0.0.1:1"); // the server can't be reached
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        idleUntil(() -> "网络连接失败,请检查网络...".equals(toast()));
        // After the failed upload, neither the in-memory head nor the server's seed path may
        // change.
        assertEquals(head, GlobalVarUtil.USER_INFO.getHeadImage());
        assertEquals("/files/head.png", serverUser().get("headImage").getAsString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_upload_user_cover).getVisibility());
        ImageView cover = screen.findViewById(R.id.iv_user_cover);
        // 48 px is the width of the seed head, so the cover still shows the old image.
        idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void changedPasswordIsAcceptedAtNextLaunch() {
        logIn();
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // abc12345 is the seed password, which the server checks before it accepts the new one.
        type(screen, R.id.edt_old_password, "abc12345");
        type(screen, R.id.edt_new_password, "xyz98765");
        click(screen, R.id.rl_save);
        // The screen finishes only after the server has accepted the change, so waiting on it puts
        // the asserts after the reply.
        idleUntil(screen::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("xyz98765", serverUser().get("password").getAsString());
        // The stored password must be updated as well, otherwise the next launch would log in with
        // the old credentials.
        idleUntil(() -> "xyz98765".equals(storedUser().getPassword()));

        // Clearing the static user forces LaunchActivity to rebuild the session from what
        // DbManager holds.
        GlobalVarUtil.USER_INFO = null; // the app starts anew
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Launch logs in before it starts the next screen; reaching MainActivity as user 1 shows
        // that the stored new password was accepted.
        idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GlobalVarUtil.USER_INFO.getId());
        assertEquals("xyz98765", storedUser().getPassword());
    }

    @Test
    public void passwordFormChecksFieldsRuleAndOldPassword() {
        logIn();
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // The checks run in a fixed order (old password, new password, then the password rule) and
        // report only the first failure, with no request sent.
        click(screen, R.id.rl_save);
        assertEquals("请输入旧密码...", toast());
        type(screen, R.id.edt_old_password, "abc00000");
        click(screen, R.id.rl_save);
        assertEquals("请输入新密码...", toast());
        // Five characters fail the rule, while the eight-character password below passes it.
        type(screen, R.id.edt_new_password, "xyz98");
        click(screen, R.id.rl_save);
        assertEquals("新密码不符合密码规则，请查看相关密码规则...", toast());
        type(screen, R.id.edt_new_password, "xyz98765");
        click(screen, R.id.rl_save);
        // Only this attempt goes to the server, which rejects abc00000 because it is not the seed
        // password.
        idleUntil(() -> "原密码错误".equals(toast()));
        // On rejection the screen stays open and the server keeps the seed password.
        assertFalse(screen.isFinishing());
        assertEquals("abc12345", serverUser().get("password").getAsString());
    }

    @Test
    public void phoneChangedWithTheCodeSentToTheNewPhone() {
        logIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.rl_mobile_number);
        // The phone screen is started for a result, and that result later updates the info
        // screen's label.
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // Built from the captured intent, so the screen receives whatever extras the info screen
        // passed.
        ChangePhoneActivity screen = Robolectric.buildActivity(ChangePhoneActivity.class, started.intent).setup().get();
        // The current number comes from the logged-in seed user.
        assertTrue(screenText(screen).contains("当前绑定号码：13800000001"));
        type(screen, R.id.edt_phone, "13900000002");
        click(screen, R.id.btn_get_verification_code);
        // The stub server records the code it would send to each number, and the test reads the
        // code back from there.
        idleUntil(() -> app.server.lastCode("13900000002") != null);
        type(screen, R.id.edt_verification_code, app.server.lastCode("13900000002"));
        click(screen, R.id.rl_save);
        idleUntil(screen::isFinishing);
        assertEquals("绑定成功...", toast());
        assertEquals("13900000002", serverUser().get("telephone").getAsString());

        // Handing the phone screen's result back to the info screen is what updates its label,
        // with no reload.
        shadowOf(info).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("13900000002", ((TextView) info.findViewById(R.id.tv_mobile_number)).getText().toString());
        // The database copy is updated in the background, hence the wait.
        idleUntil(() -> "13900000002".equals(storedUser().getTelephone()));
    }

    @Test
    public void phoneFormChecksNumberAndCode() {
        logIn();
        ChangePhoneActivity screen = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // The code button checks first that a number was entered and then its format; 1390000 has
        // only seven digits.
        click(screen, R.id.btn_get_verification_code);
        assertEquals("请输入手机号码...", toast());
        type(screen, R.id.edt_phone, "1390000");
        click(screen, R.id.btn_get_verification_code);
        assertEquals("请输入正确的手机号码...", toast());
        // Save runs its own check and reports a different message for the same short number.
        click(screen, R.id.rl_save);
        assertEquals("请输入有效的手机号码...", toast());
        type(screen, R.id.edt_phone, "13900000002");
        click(screen, R.id.rl_save);
        assertEquals("请输入验证码...", toast());
        // A wrong code passes the local checks and is rejected by the server, which leaves the
        // screen open and the number unchanged.
        type(screen, R.id.edt_verification_code, "000000");
        click(screen, R.id.rl_save);
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        assertEquals("13800000001", serverUser().get("telephone").getAsString());
    }

    @Test
    public void feedbackIsCheckedSentAndStored() {
        logIn();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Blank input counts as empty, and nothing reaches the feedback table.
        type(screen, R.id.edt_feedback, "   ");
        click(screen, R.id.rl_save);
        assertEquals("请填写反馈内容...", toast());
        assertEquals(0, app.server.table("helpFeedbacks").size());

        type(screen, R.id.edt_feedback, " 希望增加停车场导航 ");
        click(screen, R.id.rl_save);
        idleUntil(screen::isFinishing);
        assertEquals("反馈成功，感谢您的支持！", toast());
        // The stored content has no surrounding spaces, so the screen trims before sending; the
        // userId ties the feedback to seed user 1.
        JsonObject stored = app.server.table("helpFeedbacks").get(0).getAsJsonObject();
        assertEquals("1", stored.get("userId").getAsString());
        assertEquals("希望增加停车场导航", stored.get("content").getAsString());
    }

    /** The coupon names a tab's list shows, row by row. */
    private static List<String> couponNames(Fragment tab) {
        ListView list = tab.getView().findViewById(R.id.lv_content);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_coupon_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void couponTabsPageTheUsersCouponsByStateAndOpenTheUseDialog() {
        logIn();
        // A page size of 2 spreads the three coupons of the all tab over two pages.
        GlobalVarUtil.PAGE_NUMBER = 2;
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        // The fragments come in tab order, and each tab loads its first page on its own, so all
        // four are awaited.
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        idleUntil(() -> tabs.stream().allMatch(tab -> !couponNames(tab).isEmpty()));
        // The first tab shows the first two of three coupons, while each of the other tabs holds
        // one coupon filtered by state.
        assertEquals(Arrays.asList("满30减5元", "全场8折券"), couponNames(tabs.get(0)));
        assertEquals(Arrays.asList("满30减5元"), couponNames(tabs.get(1)));
        assertEquals(Arrays.asList("满50减10元"), couponNames(tabs.get(2)));
        assertEquals(Arrays.asList("全场8折券"), couponNames(tabs.get(3)));

        SmartRefreshLayout all = tabs.get(0).getView().findViewById(R.id.refreshLayout);
        // Loading more appends the third coupon; waiting for the state to return to None ensures
        // the load has completed.
        all.autoLoadMore();
        idleUntil(() -> couponNames(tabs.get(0)).size() == 3 && all.getState() == RefreshState.None);
        assertEquals("满50减10元", couponNames(tabs.get(0)).get(2));
        // A further page is empty, which the screen reports with a toast while the list stays at
        // 3.
        all.autoLoadMore();
        idleUntil(() -> "暂无更多数据...".equals(toast()) && all.getState() == RefreshState.None);
        assertEquals(3, couponNames(tabs.get(0)).size());
        // Refreshing goes back to page one, so the list drops to the first two coupons.
        all.autoRefresh();
        idleUntil(() -> couponNames(tabs.get(0)).size() == 2 && all.getState() == RefreshState.None);

        // The tab strip is the first child of the tab layout, and its second child is the second
        // tab.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.table)).getChildAt(0);
        tabStrip.getChildAt(1).performClick();
        idleUntil(() -> tabs.get(1).isVisible() && !tabs.get(0).isVisible());
        ListView unused = tabs.get(1).getView().findViewById(R.id.lv_content);
        // Unlike couponNames, this waits for laid-out rows, because the click below needs a real
        // row view.
        idleUntil(() -> unused.getChildCount() == 1);
        View row = unused.getChildAt(0);
        assertEquals("去使用", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        // The state button of a usable coupon opens UseCouponDialog for that coupon.
        row.findViewById(R.id.rl_state).performClick();
        UseCouponDialog dialog = (UseCouponDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("满30减5元", ((TextView) dialog.findViewById(R.id.tv_coupon_name)).getText().toString());
        ImageView image = dialog.findViewById(R.id.iv_use_address);
        // The dialog's image loads in the background.
        idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgainAndSpentCouponsOpenNothing() {
        logIn();
        GlobalVarUtil.PAGE_NUMBER = 2;
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        Fragment all = screen.getSupportFragmentManager().getFragments().get(0);
        ListView list = all.getView().findViewById(R.id.lv_content);
        // Two laid-out rows mean that the first page, of size 2, has loaded.
        idleUntil(() -> list.getChildCount() == 2);
        // The second row is expired, and its state button must not open the use dialog.
        View expired = list.getChildAt(1);
        assertEquals("已过期", ((TextView) expired.findViewById(R.id.tv_state)).getText().toString());
        expired.findViewById(R.id.rl_state).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UseCouponDialog);

        // Keeps the current server root so that the retry below can restore it.
        String server = System.getProperty("arguide.server");
        System.setProperty("arguide.server", "http://127.0.0.1:1"); // the server can't be reached
        SmartRefreshLayout refresh = all.getView().findViewById(R.id.refreshLayout);
        // The failed load must keep both rows and must not advance the page: the retry still has
        // to return the third coupon.
        refresh.autoLoadMore();
        idleUntil(() -> "网络连接失败,请检查网络...".equals(toast()) && refresh.getState() == RefreshState.None);
        assertEquals(2, couponNames(all).size());
        System.setProperty("arguide.server", server);
        refresh.autoLoadMore();
        // The retry asks for page two again; had the failure advanced the page counter, it would
        // ask for page three and get nothing.
        idleUntil(() -> couponNames(all).size() == 3 && refresh.getState() == RefreshState.None);
        assertEquals("满50减10元", couponNames(all).get(2));
        idleUntil(() -> list.getChildCount() == 3);
        // The third coupon does not open a use dialog either.
        list.getChildAt(2).findViewById(R.id.rl_state).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UseCouponDialog);
    }

    @Test
    public void settingsShowVersionAndCacheCleanCacheAndLogOut() throws Exception {
        logIn();
        // The image loader's cache directory is what the settings screen measures and clears.
        File cache = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
        // 1572864 bytes is 1.5 × 1048576, shown as 1.5M.
        Files.write(new File(cache, "image1").toPath(), new byte[1572864]);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("版本1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("1.5M", ((TextView) screen.findViewById(R.id.tv_clean_cache)).getText().toString());
        // Opening the screen only measures the cache.
        assertTrue(new File(cache, "image1").exists()); // shown, not yet cleaned

        // 524288 bytes is 0.5M, so the clean reports 1.5M + 0.5M = 2M, which shows it measures
        // again instead of reusing the 1.5M on screen.
        Files.write(new File(cache, "image2").toPath(), new byte[524288]); // cached while the app runs
        click(screen, R.id.rl_clean_cache);
        idleUntil(() -> toast() != null && toast().startsWith("已清理本地缓存"));
        assertEquals("已清理本地缓存2M", toast());
        assertEquals("0M", ((TextView) screen.findViewById(R.id.tv_clean_cache)).getText().toString());
        // The cache directory is emptied, not removed.
        assertEquals(0, cache.list().length);

        // Logout first asks for confirmation in a dialog.
        click(screen, R.id.rl_logout);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("是否退出登录?"));
        // Confirming clears the static user at once and starts MainActivity; the stored row is
        // removed in the background.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertNull(GlobalVarUtil.USER_INFO);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        idleUntil(() -> storedUser() == null);
    }

    @Test
    public void aboutUsFromTheMyTabShowsNameAndVersion() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_my);
        idleUntil(() -> main.findViewById(R.id.ll_about_us) != null);
        click(main, R.id.ll_about_us);
        AboutUsActivity about = AppTestRule.follow(main);
        assertTrue(screenText(about).contains("AR导购"));
        assertTrue(screenText(about).contains("版本1.0"));
    }
}
