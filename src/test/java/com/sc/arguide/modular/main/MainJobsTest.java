/*
 * Covers the main screen and the update flow. On the main screen that means locating the user and
 * showing the mall at that position on the guide tab, sending other tabs to login until a user is
 * set, and the double back press to exit. The update flow is the version check with its download,
 * install permission and package check. answer grants permissions in the shadow application before
 * calling onRequestPermissionsResult. dialogText and confirm both work on the latest dialog.
 * noFixYet clears the shared position before each test because tests here assert on whether it
 * gets set.
 */
package com.sc.arguide.modular.main;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.standAt;
import static com.sc.arguide.AppTestRule.screenText;
import static com.sc.arguide.AppTestRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.modular.my.page.SettingActivity;
import com.sc.arguide.server.MockServer;
import com.sc.arguide.utils.LocationUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen (location, tabs, back) and the app update check. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Holds the edited server data used by the forced-update test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void noFixYet() {
        // GlobalVarUtil.CURRENT_LAT_LNG is static and outlives a test, so it starts each one null.
        GlobalVarUtil.CURRENT_LAT_LNG = null;
    }

    @Test
    public void mainLocatesShowsTheGuideTabAndOpensLoginForTheOtherTabsUntilLoggedIn() throws Exception {
        standAt(13027052.09, 2885451.12, null); // mall 1's walkway centre
        // Permissions start denied so the screen has to ask; answer then grants everything the
        // request listed.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        answer(main, Manifest.permission.ACCESS_COARSE_LOCATION, true);
        idleUntil(() -> screenText(main).contains("中山路购物广场"));
        // The fix lands at distance 0 from the first market's stored lal, so the standAt point is
        // that market's own position.
        String lal = app.server.table("markets").get(0).getAsJsonObject().get("lal").getAsString();
        assertEquals(0, LocationUtils.getDistance(GlobalVarUtil.CURRENT_LAT_LNG, lal));

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // While logged out the activity tab opens login, and the my tab does too without moving
        // the selection off the guide tab.
        click(main, R.id.navigation_activity);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.navigation_my);
        assertEquals(R.id.navigation_arguide, navigation.getSelectedItemId());
        LoginActivity login = AppTestRule.follow(main);
        type(login, R.id.edt_user_name, "13800000001");
        type(login, R.id.edt_password, "abc12345");
        click(login, R.id.rl_login);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The login screen's started intent is delivered back to the same MainActivity as a new
        // intent.
        controller.newIntent(shadowOf(login).getNextStartedActivity());
        idleUntil(() -> screenText(main).contains("中山路购物广场"));

        // Once logged in, each tab loads its own content and the selection follows the tap.
        click(main, R.id.navigation_my);
        idleUntil(() -> screenText(main).contains("小导"));
        click(main, R.id.navigation_activity);
        idleUntil(() -> screenText(main).contains("周年庆全场满减"));
        assertEquals(R.id.navigation_activity, navigation.getSelectedItemId());

        // A press 2.1 s after the first is treated as a new first press and only repeats the
        // toast. The press straight after it finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the activity times the presses by the wall clock
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Without location permission, or with no fix within 5 s, the guide tab still loads. */
    @Test
    public void guideTabShowsWithoutAFix() {
        // With permission denied, the guide tab still loads its mall list.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(denied, Manifest.permission.ACCESS_COARSE_LOCATION, false);
        idleUntil(() -> screenText(denied).contains("中山路购物广场"));

        // Granted, but with no standAt in this test, the tab loads and no position is stored.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity noFix = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> screenText(noFix).contains("中山路购物广场"));
        assertEquals(null, GlobalVarUtil.CURRENT_LAT_LNG);
    }

    @Test
    public void startOffersTheNewerVersionAndRefusesAPackageThatIsNotThisApp() throws Exception {
        standAt(13027052.09, 2885451.12, null); // mall 1's walkway centre
        // Storage starts denied so the download must ask for it.
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server offers version 1.1, with its notes in the dialog body.
        idleUntil(() -> dialogText().contains("发现新版本1.1"));
        assertTrue(dialogText().contains("新增停车场找车"));
        confirm();
        answer(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The dialog shown right after the grant is the progress dialog. It is kept so its
        // percentage can be read after the next dialog covers it.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> dialogText().contains("未知来源"));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_download_progress)).getText().toString());
        // The finished download sits at download/ARGuide.apk in the app's external files dir and
        // holds the server's placeholder content.
        File apk = new File(context.getExternalFilesDir(null), "download/ARGuide.apk");
        assertTrue(Files.readString(apk.toPath()).startsWith("Placeholder update package"));

        confirm();
        // Confirming the unknown-sources dialog opens that system setting. The test then allows
        // installs and returns RESULT_OK, after which the placeholder fails the package check.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        idleUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // Drains every started intent to show no ACTION_VIEW install was launched.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void settingsCheckOffersTheNewerVersionOrSaysItIsUpToDate() {
        // With installs already allowed, the flow goes straight to the package check, which
        // rejects it as signed differently.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rl_check_update);
        idleUntil(() -> dialogText().contains("发现新版本1.1"));
        confirm();
        idleUntil(() -> "安装包签名与当前应用不一致，无法安装".equals(ShadowToast.getTextOfLatestToast()));

        // Raising the installed versionCode to 2 makes the same offer not newer, so the check
        // reports up to date.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        click(settings, R.id.rl_check_update);
        idleUntil(() -> "当前已是最新版本...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upgradeWithoutStorageWarnsAndDownloadsNothing() {
        // Refusing storage shows a warning dialog, and no package file is left behind.
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rl_check_update);
        idleUntil(() -> dialogText().contains("发现新版本1.1"));
        confirm();
        answer(settings, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertTrue(dialogText().startsWith("警告\n您已拒绝 "));
        assertFalse(new File(context.getExternalFilesDir(null), "download/ARGuide.apk").exists());
    }

    /**
     * A forced update shows its own title. Declining it calls System.exit(0), which would end the
     * test JVM, so that button is not pressed here.
     */
    @Test
    public void aForcedUpdateSaysSo() throws Exception {
        // Copies the default server data with the first version marked isForced 1 and restarts the
        // mock server on it (port 0). It then points the app at the new port through the
        // arguide.server property.
        JsonObject data = JsonParser.parseString(Files.readString(new File(MockServer.DEFAULT_DIR, "data.json").toPath())).getAsJsonObject();
        data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("isForced", 1);
        File forced = folder.newFile("data.json");
        Files.writeString(forced.toPath(), data.toString());
        app.server.stop();
        app.server = MockServer.start(0, forced);
        System.setProperty("arguide.server", "http://127.0.0.1:" + app.server.getPort());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rl_check_update);
        // The forced dialog's title carries the version and the body numbers the notes.
        idleUntil(() -> dialogText().startsWith("强制更新1.1\n1. 新增停车场找车"));
    }

    /** Answers the activity's last permission request as the user would. */
    private void answer(Activity activity, String permission, boolean allow) {
        // Fails unless the permission was in the last request. On allow, every requested
        // permission is granted in the shadow first, so the granted state matches the reported
        // result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(permission));
        if (allow) {
            shadowOf(context).grantPermissions(request.requestedPermissions);
        }
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty when no dialog is showing or it lacks a title view, so idleUntil can poll
        // with contains without null checks.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_title) == null) {
            return "";
        }
        // Title and content joined by a newline, the form the tests match on.
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText() + "\n" + ((TextView) dialog.findViewById(R.id.tv_content)).getText();
    }

    /** Taps the confirm button of the dialog on top. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // The condition is always true; the call is made for the looper work idleUntil does, not
        // to wait on anything.
        idleUntil(() -> true);
    }
}
