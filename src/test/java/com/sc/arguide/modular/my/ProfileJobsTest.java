/*
 * Checks the logged-in user's profile on the main screen's my tab and on the info screen: the
 * header name and avatar, editing the nickname, and choosing a sex. Unlike the other profile
 * tests, logIn goes through LoginActivity against the stub server, so the session is what the real
 * login leaves. Native graphics mode gives decoded images real pixels, which lets centre compare
 * an image's middle colour with known values to tell the served avatar from the default one. Every
 * change is checked on screen, in the server's users table and in the DbManager store.
 */
package com.sc.arguide.modular.my;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.standAt;
import static com.sc.arguide.AppTestRule.screenText;
import static com.sc.arguide.AppTestRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.modular.my.page.UpdateUserInfoActivity;
import com.sc.arguide.modular.my.page.UserInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The profile header, nickname and sex of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    /** Centre colours of the served avatar (files/head.png) and of the default ic_photo_default. */
    private static final int HEAD_PNG = 0xFF50E3C2;
    /**
     * centre returns 0 for a drawable that is not a bitmap, which matches neither constant, so a
     * wait keeps going until an image has been decoded.
     */
    private static final int DEFAULT_PHOTO = 0xFFDDDDDD;

    /**
     * Supplies app.server, whose users table the tests read after each edit.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void profileHeaderShowsTheUsersNameAndAvatarOrTheDefaultImage() {
        logIn();
        ActivityController<MainActivity> controller = mainOnMyTab();
        MainActivity main = controller.get();
        idleUntil(() -> screenText(main).contains("小导"));
        ImageView cover = main.findViewById(R.id.iv_user_cover);
        // Waits until the served avatar has been decoded into the cover.
        idleUntil(() -> centre(cover) == HEAD_PNG);

        // An empty head path must fall back to the default picture.
        GlobalVarUtil.USER_INFO.setHeadImage("");
        // Pausing and resuming makes the tab read GlobalVarUtil.USER_INFO again, as it does on
        // return from another screen.
        controller.pause().resume();
        idleUntil(() -> centre(cover) == DEFAULT_PHOTO);
    }

    @Test
    public void nicknameIsRequiredThenSavedOnTheServerLocallyAndShownOnTheProfile() {
        logIn();
        ActivityController<MainActivity> controller = mainOnMyTab();
        MainActivity main = controller.get();
        click(main, R.id.rl_user_info);
        UserInfoActivity info = AppTestRule.follow(main);
        assertEquals("小导", text(info, R.id.tv_user_nickname));
        click(info, R.id.rl_user_nickname);
        // The intent is kept so that the edit screen's result can be returned against the matching
        // request.
        Intent toEdit = shadowOf(info).peekNextStartedActivity();
        UpdateUserInfoActivity edit = AppTestRule.follow(info);
        assertEquals("小导", text(edit, R.id.edt_content));

        // Whitespace alone is rejected before any request is made.
        type(edit, R.id.edt_content, "  ");
        click(edit, R.id.rl_save);
        assertEquals("请输入相关内容...", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edt_content, "导购达人");
        click(edit, R.id.rl_save);
        idleUntil(edit::isFinishing);
        assertEquals("修改成功...", ShadowToast.getTextOfLatestToast());
        // Returning the edit screen's result code is what makes the info screen show the new name.
        shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        assertEquals("导购达人", text(info, R.id.tv_user_nickname));
        assertEquals("导购达人", app.server.table("users").get(0).getAsJsonObject().get("username").getAsString());
        // The local store is updated in the background, hence the wait.
        idleUntil(() -> "导购达人".equals(DbManager.getInstance().queryObj(UserInfoPo.class, null).get(0).getUsername()));

        // On resume the profile header picks up the new name.
        controller.pause().resume();
        assertTrue(screenText(main).contains("导购达人"));
    }

    @Test
    public void sexChoiceUpdatesTheLabelAndTheServer() {
        logIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The seed user starts with gender 0, shown as 保密.
        assertEquals("保密", text(info, R.id.tv_sex));
        // The three arrays run in parallel: popup row, expected label, and the gender code the
        // server should hold, so 男 sends 2 and 女 sends 1.
        int[] rows = {R.id.rl_man, R.id.rl_woman, R.id.rl_secrecy};
        String[] labels = {"男", "女", "保密"};
        int[] genders = {2, 1, 0};
        for (int i = 0; i < rows.length; i++) {
            // The popup is opened again each round because picking a row closes it.
            click(info, R.id.rl_sex);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(rows[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(labels[i], text(info, R.id.tv_sex));
            int gender = genders[i];
            // The wait covers the request's round trip, so each round starts from a saved value on
            // both the server and the in-memory user.
            idleUntil(() -> app.server.table("users").get(0).getAsJsonObject().get("gender").getAsInt() == gender
                    && GlobalVarUtil.USER_INFO.getGender() == gender);
        }
    }

    /** Logs the seed user in through the login screen. */
    private static void logIn() {
        // The number and password are the seed user's; waiting on USER_INFO ensures that every
        // later screen sees the session.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_name, "13800000001");
        type(login, R.id.edt_password, "abc12345");
        click(login, R.id.rl_login);
        idleUntil(() -> GlobalVarUtil.USER_INFO != null);
    }

    /** The main screen located at mall 1, then its my tab. */
    private static ActivityController<MainActivity> mainOnMyTab() {
        // Placing the device in the mall makes the main screen load that mall, whose name is
        // awaited before the tab is switched.
        standAt(13027052.09, 2885451.12, null); // mall 1's walkway centre
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> screenText(controller.get()).contains("中山路购物广场"));
        click(controller.get(), R.id.navigation_my);
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int centre(ImageView view) {
        Drawable drawable = view.getDrawable();
        // 0 is returned while no bitmap is shown yet, for example during loading.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Reads the middle pixel, so borders or rounded corners of the shown image do not affect
        // the match.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
