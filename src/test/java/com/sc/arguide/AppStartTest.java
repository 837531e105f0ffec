/*
 * Runs a full cold start under Robolectric. The rule supplies the mock server but grants nothing.
 * The test places the phone, builds the launcher activity and follows each started activity until
 * MainActivity is on top. It then answers the permission request with grants and waits for the
 * malls from the server to appear.
 */
package com.sc.arguide;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sc.arguide.modular.main.page.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app launched as Android launches it (MyApplication, then the launcher activity
 * from the launcher intent) against the replacement server, permission requests answered as a
 * user tapping allow would, run to the main screen's mall list. Writes a PNG of each screen that
 * opens to target/screens/ and prints which activity is on top.
 * Run alone: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartTest {

    @Rule
    public AppTestRule app = new AppTestRule(false);

    @Test
    public void launcherIntentLeadsToTheMallsOfTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(ShadowToast.getTextOfLatestToast()); // Umeng with its asms library starts without a toast
        // The fix is set before the first activity is built, so location reads made during
        // start-up already find it.
        AppTestRule.standAt(13027052.09, 2885451.12, null); // mall 1's walkway centre

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launcher intent's component, so the test follows whichever
        // activity the manifest names as the launcher.
        Activity top = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        screen(top);
        // Each pass waits until the top activity asks to start another one, then builds that one;
        // a screen that never moves on fails inside idleUntil after 15 s.
        while (!(top instanceof MainActivity)) {
            // The copy is needed because top changes inside the loop, and a lambda may capture
            // only an effectively final variable.
            Activity current = top;
            AppTestRule.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
            top = AppTestRule.follow(current);
            screen(top);
        }
        Activity main = top;
        allowRequestedPermissions(main);
        // Waiting for one mall and then asserting the other checks that more than one row of the
        // server's list reached the screen.
        AppTestRule.idleUntil(() -> AppTestRule.screenText(main).contains("莲花时代广场"));
        assertTrue(AppTestRule.screenText(main).contains("中山路购物广场"));
        screen(main);
    }

    /** Answers the activity's permission request, if any, as a user tapping allow would. */
    private static void allowRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // An activity that requested nothing is left as it is.
        if (request == null) {
            return;
        }
        // Granting on the application first makes later permission checks agree with the results
        // delivered below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static void screen(Activity activity) throws Exception {
        // With a condition that is already true, idleUntil runs no timed rounds, only its final
        // idle, which drains posted work before the draw.
        AppTestRule.idleUntil(() -> true);
        System.out.println("On top: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        // The decor size comes from the qualifiers in @Config; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are named after the activity's simple name, so an activity shown twice overwrites
        // its earlier PNG.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
