package com.sc.arguide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.server.MockServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * What every job test starts from: the replacement server on a free port, the app pointed at it
 * through {@code arguide.server}, no user logged in, and the permissions a user would allow.
 */
public class AppTestRule extends ExternalResource {

    public MockServer server;

    @Override
    protected void before() {
        server = MockServer.start(0);
        System.setProperty("arguide.server", "http://127.0.0.1:" + server.getPort());
        GlobalVarUtil.USER_INFO = null;
        DbManager.getInstance().deleteUserInfo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("arguide.server");
    }

    /** Runs the main looper (and the time it waits for) until the condition holds, 15 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the EditText with the given id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with the given id and runs what the click posts. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
