/*
 * Starts the app's entry activity the way Android would and checks where it leads. The checks
 * cover main after about three seconds, a stored user kept or removed according to the mock
 * server's answer, and a link handed on to main as an extra. start resolves the intent through the
 * package manager. launch runs the main looper until the entry screen starts another activity and
 * returns that intent. stored puts a user row in the local database before launch runs.
 */
package com.sc.arguide.modular.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.sc.arguide.AppTestRule;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.main.page.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch screen, from the launcher intent or a link. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity Android picks for the intent. */
    private Activity start(Intent intent) throws Exception {
        // Resolving through the package manager makes the test follow the manifest's intent
        // filters instead of naming the launch class itself.
        String cls = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(context, cls);
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the activity Android picks for the intent, and returns the intent it opens next. */
    private Intent launch(Intent intent) throws Exception {
        Activity launch = start(intent);
        // The wait only peeks, so the started intent is still there to be taken below; the entry
        // screen must also be finishing by then.
        AppTestRule.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Inserts user id 1 with phone 13800000001 into the local database. The password passed
     * decides whether the server accepts it at launch.
     */
    private static UserInfoPo stored(String password) {
        UserInfoPo po = new UserInfoPo();
        po.setId(1);
        po.setTelephone("13800000001");
        po.setPassword(password);
        DbManager.getInstance().insert(po);
        return po;
    }

    @Test
    public void launcherWithoutStoredUserOpensMainAfterThreeSeconds() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        Intent next = launch(launcher());
        long waited = SystemClock.uptimeMillis() - t0;
        // The 3000 to 3499 ms window pins the delay at three seconds, with half a second of margin
        // for how the looper is stepped.
        assertTrue("waited " + waited, waited >= 3000 && waited < 3500);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalVarUtil.USER_INFO);
    }

    @Test
    public void storedUserIsKeptWhenTheServerAcceptsItAndRemovedWhenNot() throws Exception {
        stored("abc12345");
        // A password the server accepts keeps the single row and fills in the username from the
        // server's record.
        Intent next = launch(launcher());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小导", GlobalVarUtil.USER_INFO.getUsername());
        List<UserInfoPo> users = DbManager.getInstance().queryObj(UserInfoPo.class, "");
        assertEquals(1, users.size());
        assertEquals("小导", users.get(0).getUsername());

        DbManager.getInstance().deleteUserInfo();
        // With a password the server no longer accepts, the stored row is deleted and no user is
        // set, yet launch still goes to main.
        stored("changedElsewhere");
        next = launch(launcher());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalVarUtil.USER_INFO);
        assertTrue(DbManager.getInstance().queryObj(UserInfoPo.class, "").isEmpty());
    }

    @Test
    public void linkReachesMainAsTheUrlUriExtra() throws Exception {
        String link = "http://www.app-server.example/h5/goApp.html?type=2&mid=1&mcid=3";
        // The whole link, query included, reaches main unchanged as the URL extra.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra(GlobalVarUtil.INTENT_KEY_URL_URI));
    }
}
