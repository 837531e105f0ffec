/*
 * A JUnit rule that gives each test a fresh server and app state, plus static helpers for driving
 * Robolectric. before starts MockServer, publishes its address, clears the logged-in user from
 * memory and from the database, and may grant permissions; after undoes the server and the
 * property. The helpers all work through the main looper: idleUntil advances it in rounds, follow
 * builds the next started activity, standAt feeds the location providers, and screenText reads the
 * visible text.
 */
package com.sc.arguide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.server.MockServer;
import com.sc.arguide.utils.CoordinateUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * What every job test starts from: the replacement server on a free port, the app pointed at it
 * through {@code arguide.server}, no user logged in, and the permissions a user would allow.
 */
public class AppTestRule extends ExternalResource {

    /**
     * Public so a test can reach the running server; it is assigned in before.
     */
    public MockServer server;
    private final boolean allowPermissions;

    /** With the permissions a user would allow granted up front. */
    public AppTestRule() {
        this(true);
    }

    /** @param allowPermissions false: the app asks, and the test answers */
    public AppTestRule(boolean allowPermissions) {
        this.allowPermissions = allowPermissions;
    }

    @Override
    protected void before() {
        server = MockServer.start(0);
        // The port comes from getPort, so the property carries the port actually bound rather than
        // the 0 passed to start.
        System.setProperty("arguide.server", "http://127.0.0.1:" + server.getPort());
        GlobalVarUtil.USER_INFO = null;
        // DbManager keeps one database for the whole JVM, so a user stored by an earlier test
        // would otherwise still be there.
        DbManager.getInstance().deleteUserInfo();
        if (allowPermissions) {
            // Only these four permissions are granted; any other permission stays denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void after() {
        server.stop();
        // Clearing the property means a later test that runs without this rule does not see the
        // address of a stopped server.
        System.clearProperty("arguide.server");
    }

    /**
     * Runs the main looper until the condition holds: each round lets 50 ms of the app's clock
     * pass and gives the network threads 20 ms; 15 s of real time at most.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // 15_000_000_000 ns is the 15 s limit.
        long end = System.nanoTime() + 15_000_000_000L;
        // The condition is checked before each round, so a condition that is already true costs no
        // time.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            // idleFor moves Robolectric's clock forward 50 ms and runs the tasks due in that time;
            // an app delay of 2 s takes 40 rounds, about 0.8 s of real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads, such as those handling HTTP replies,
                // time to post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, this runs whatever is already queued for now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, unlike the peek in AppStartTest,
        // so each started activity is followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            // setup takes the activity through create, start, resume and visible, with the same
            // intent the app sent.
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of every TextView the user can see on the activity's window. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Each text ends with a newline, so the texts of neighbouring views do not run
            // together; buttons and edit fields count as TextViews here too.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Types text into the EditText with the given id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with the given id and runs what the click posts. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener at once; idle then runs the tasks it posted for now,
        // while delayed tasks stay queued for idleUntil.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone standing at the Web Mercator point (x, y) of a floor plan, on the named floor (null:
     * none), as one position: the GCJ-02 fix that the app's own conversion (GCJ-02 → WGS84 → Web
     * Mercator) places there, found by fixed-point steps on CoordinateUtil.gcj02towgs84. It is the
     * last known and the next fix of both the GPS and the network provider, which the AMap and
     * IndoorAtlas stand-ins read.
     */
    public static void standAt(double x, double y, String floorName) {
        // These two lines turn Web Mercator metres back into longitude and latitude in degrees.
        double lng = x * 180 / 20037508.342789;
        double lat = Math.atan(Math.exp(y * Math.PI / 20037508.34789)) * 360 / Math.PI - 90;
        double[] gcj = {lng, lat};
        // Fixed-point steps: each one moves the guess by the error the conversion leaves, so a
        // guess that converts 0.0005° west of the target moves 0.0005° east on the next step.
        for (int i = 0; i < 10; i++) {
            double[] back = CoordinateUtil.gcj02towgs84(gcj[0], gcj[1]);
            gcj[0] += lng - back[0];
            gcj[1] += lat - back[1];
        }
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Both providers get the same fix, so code that asks either one finds it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLongitude(gcj[0]);
            fix.setLatitude(gcj[1]);
            fix.setTime(System.currentTimeMillis());
            // With a floor given, the name travels in the fix's extras under the key floorName;
            // with null, the fix has no extras.
            if (floorName != null) {
                Bundle extras = new Bundle();
                extras.putString("floorName", floorName);
                fix.setExtras(extras);
            }
            // setLastKnownLocation answers getLastKnownLocation, and simulateLocation delivers the
            // fix to listeners that are already registered.
            locations.setLastKnownLocation(provider, fix);
            locations.simulateLocation(fix);
        }
        // Idling runs the listener callbacks that the simulated fixes queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's Activity.getCurrentFocus answers only what its shadow was told, not the view
     * that holds focus: tells it the window's real focus, as Android reports it, before a step
     * whose code asks for it.
     */
    public static void syncFocus(Activity activity) {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
    }

    /**
     * Installs WeChat as a phone holds it (package com.tencent.mm with the signature its SDK
     * checks), so that shares reach it: shadowOf(app).getNextStartedActivity() is then the message.
     */
    public static void installWeChat() throws Exception {
        // The signature is read by reflection from the SDK's own class, so the installed package
        // carries exactly the value the SDK compares against.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) signature.get(null))};
        // Once installed, the package manager reports the package, so the SDK finds WeChat
        // present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
