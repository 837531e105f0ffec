/*
 * Robolectric tests that drive the app's activity tab against the fake server that AppTestRule
 * holds. Each test logs a seed user in through the static GlobalVarUtil.USER_INFO, places the
 * phone with standAt, builds MainActivity, and then uses idleUntil to run the looper until the
 * screen or a server table shows the expected change. The helpers find a fragment's view among the
 * main screen's fragments and then a RecyclerView row by its text, so clicks and reads go through
 * the rows a user sees. GlobalVarUtil is static, so the position is cleared after every test and
 * the user is set again at the start of each.
 */
package com.sc.arguide.modular.activity;

import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.standAt;
import static com.sc.arguide.AppTestRule.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.activity.page.ActivityDetailActivity;
import com.sc.arguide.modular.activity.page.ActivityMainFragment;
import com.sc.arguide.modular.activity.page.CouponFragment;
import com.sc.arguide.modular.activity.page.MarketActivityFragment;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.modular.my.page.MyCouponActivity;
import com.sc.arguide.modular.my.page.MyFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs: browse activities, an activity's detail, browse and receive coupons (logged in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class ActivityJobsTest {

    /**
     * Each test gets the fake server, app.server. Its tables are what the assertions read, and its
     * port appears in the detail page's URL.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    @After
    public void forgetPlace() {
        // CURRENT_LAT_LNG is static and outlives the test. openActivityTab waits for it to become
        // non-null, so a value left over from an earlier test would let that wait pass before the
        // new screen has a position.
        GlobalVarUtil.CURRENT_LAT_LNG = null;
    }

    @Test
    public void browseActivitiesPageByPageWithDistanceAndSearch() {
        MainActivity main = openActivityTab();
        String list = screenText(main);
        assertTrue(list, list.contains("周年庆全场满减") && list.contains("夏日美食节") && list.contains("亲子嘉年华"));
        // The user stands at mall 1: its activities are 0m away, mall 2's about 312m.
        assertTrue(list, list.contains("0m") && list.contains("312m"));

        // autoLoadMore asks for the next page. The toast that follows shows the server has no
        // more, and the refresh after it must still end with the first page's rows on screen.
        SmartRefreshLayout refresh = tab(main, MarketActivityFragment.class).findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        idleUntil(() -> "暂无更多数据...".equals(ShadowToast.getTextOfLatestToast()));
        // The condition here is the autoRefresh call itself, which returns whether a refresh
        // started, so idleUntil keeps retrying it until one does.
        idleUntil(refresh::autoRefresh);
        // State None means the refresh has finished and the list has been rebuilt.
        idleUntil(() -> refresh.getState() == RefreshState.None);
        assertTrue(screenText(main).contains("亲子嘉年华"));

        // The search term matches only one activity. The wait is on a row disappearing, because
        // the kept row was already on screen before the search.
        search(main, "美食");
        idleUntil(() -> !screenText(main).contains("亲子嘉年华"));
        assertTrue(screenText(main).contains("夏日美食节"));

        // A term that matches nothing must replace the rows with the empty-list text.
        search(main, "没有这个活动");
        idleUntil(() -> screenText(main).contains("暂无活动"));
        assertFalse(screenText(main).contains("夏日美食节"));
    }

    @Test
    public void tappedActivityOpensItsPageAndTheServerCountsTheClick() {
        MainActivity main = openActivityTab();
        clickRow(tab(main, MarketActivityFragment.class), "夏日美食节");
        // follow yields the screen that the row's click started.
        ActivityDetailActivity detail = AppTestRule.follow(main);
        assertEquals("夏日美食节", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The web view's URL points at the fake server's port, so the page comes from the same
        // server as the data.
        assertEquals("http://127.0.0.1:" + app.server.getPort() + "/files/activity.html",
                shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadedUrl());
        // Row 1 of the activities table is the tapped activity. The click is counted by a request
        // that answers later, so the test polls the count instead of asserting once.
        idleUntil(() -> app.server.table("activities").get(1).getAsJsonObject().get("clicks").getAsInt() == 1);
    }

    @Test
    public void couponsShowWhatIsLeftAndATapReceivesOneOnce() {
        MainActivity main = openActivityTab();
        // The tab bar stays hidden (given code); the second tab is switched to through it.
        ((CommonTabLayout) tab(main, ActivityMainFragment.class).findViewById(R.id.table)).setCurrentTab(1);
        // The coupon fragment's view is looked up after the tab switch.
        View coupons = tab(main, CouponFragment.class);
        idleUntil(() -> screenText(main).contains("满100减20元"));
        // The surplus column shows how many of each coupon are left, as the server's number field
        // gives it.
        assertEquals("49", rowText(coupons, "满30减5元", R.id.tv_surplus_num));
        assertEquals("1", rowText(coupons, "满100减20元", R.id.tv_surplus_num));

        // The seed leaves one of this coupon, so receiving it takes row 1's number from 1 to 0 on
        // the server.
        clickRow(coupons, "满100减20元");
        idleUntil(() -> "领取成功，请到我的优惠券中查看...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, app.server.table("coupons").get(1).getAsJsonObject().get("number").getAsInt());
        // A second tap by the same user is refused with its own toast, not by the empty stock.
        clickRow(coupons, "满100减20元");
        idleUntil(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        // Pulled down, the list shows none left, and such a coupon can no longer be tapped.
        ((SmartRefreshLayout) coupons.findViewById(R.id.refreshLayout)).autoRefresh();
        idleUntil(() -> "0".equals(rowText(coupons, "满100减20元", R.id.tv_surplus_num)));
        // The toast count is taken before the tap. If the count is unchanged after the wait, the
        // tap on a coupon with none left showed nothing and sent nothing that answered.
        int toasts = ShadowToast.shownToastCount();
        clickRow(coupons, "满100减20元");
        waitAWhile();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The received coupon must then show in the user's coupon list, reached from the My tab.
        AppTestRule.click(main, R.id.navigation_my);
        tab(main, MyFragment.class).findViewById(R.id.ll_my_coupon).performClick();
        MyCouponActivity mine = AppTestRule.follow(main);
        idleUntil(() -> screenText(mine).contains("满100减20元"));
    }

    @Test
    public void withoutAUserTappingAnActivityOrACouponOpensLogin() {
        MainActivity main = openActivityTab();
        // The user is cleared only after the list has loaded, so the list itself was fetched while
        // logged in.
        GlobalVarUtil.USER_INFO = null;
        clickRow(tab(main, MarketActivityFragment.class), "夏日美食节");
        // getNextStartedActivity removes the intent it returns, so the check after the coupon tap
        // sees only that tap's intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((CommonTabLayout) tab(main, ActivityMainFragment.class).findViewById(R.id.table)).setCurrentTab(1);
        idleUntil(() -> screenText(main).contains("满30减5元"));
        clickRow(tab(main, CouponFragment.class), "满30减5元");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Coupon row 0 still has 49, so the logged-out tap received nothing.
        assertEquals(49, app.server.table("coupons").get(0).getAsJsonObject().get("number").getAsInt());
    }

    @Test
    public void detailClosesAtOnceWithoutAnActivityOrItsUrl() {
        // A user is set so that the detail screen closing can come only from the missing extras.
        GlobalVarUtil.USER_INFO = new Gson().fromJson(app.server.table("users").get(0), UserInfoPo.class);
        JsonObject row = app.server.table("activities").get(0).getAsJsonObject();
        // The activity row loses its skipUrl before Gson builds the ActivityPo, which gives an
        // activity without a URL.
        row.remove("skipUrl");
        ActivityPo noUrl = new Gson().fromJson(row, ActivityPo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        // With no extra at all, the detail screen is already finishing once setup returns.
        assertTrue(Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get().isFinishing());
        // The same intent, now carrying the URL-less activity, must also close the screen at once.
        intent.putExtra(GlobalVarUtil.INTENT_KEY_ACTIVITY_INFO, noUrl);
        assertTrue(Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get().isFinishing());
        waitAWhile();
        // After the wait, the first activity's click count is still 0, so neither closed screen
        // counted a click.
        assertEquals(0, app.server.table("activities").get(0).getAsJsonObject().get("clicks").getAsInt());
    }

    @Test
    public void withTheServerGoneTheListKeepsItsRowsAndSaysWhy() {
        MainActivity main = openActivityTab();
        // The server stops only after the first page has loaded, so the failing load-more must
        // leave those rows in place.
        app.server.stop();
        ((SmartRefreshLayout) tab(main, MarketActivityFragment.class).findViewById(R.id.refreshLayout)).autoLoadMore();
        idleUntil(() -> "网络连接失败,请检查网络...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screenText(main).contains("亲子嘉年华"));
    }

    /** Logs seed user 1 in, stands at mall 1, opens the main screen's activity tab and waits for its list. */
    private MainActivity openActivityTab() {
        // Row 0 of the users table becomes the logged-in user.
        GlobalVarUtil.USER_INFO = new Gson().fromJson(app.server.table("users").get(0), UserInfoPo.class);
        standAt(13027052.09, 2885451.12, null); // mall 1's walkway centre
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app must take the position before the tab opens, so that the list shows distances.
        idleUntil(() -> GlobalVarUtil.CURRENT_LAT_LNG != null);
        AppTestRule.click(main, R.id.navigation_activity);
        // The wait is on the activity listed last, so the whole first page is on screen when this
        // returns.
        idleUntil(() -> screenText(main).contains("亲子嘉年华"));
        return main;
    }

    /** The view of the main screen's fragment of that class. */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        // isInstance also matches subclasses, and the first matching fragment's view wins. A
        // missing fragment fails the test with the fragment's name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The row of the fragment's list that shows the text. */
    private static View row(View list, String text) {
        // Only the RecyclerView's attached children are searched, so a row that is not laid out is
        // never found. The tall screen qualifier on the class leaves room for every row.
        RecyclerView rv = list.findViewById(R.id.rv_content);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text views whose text contains the given text, ignoring
            // case, so the first row containing it wins.
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void clickRow(View list, String text) {
        row(list, text).performClick();
        // Idling the main looper runs the work the click posted, such as a startActivity, so
        // callers can check the started intent right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(View list, String text, int id) {
        return ((TextView) row(list, text).findViewById(id)).getText().toString();
    }

    /** Runs the looper for a second, time enough for a request that should not be sent. */
    private static void waitAWhile() {
        // The deadline uses the wall clock, so work on other threads gets a real second while the
        // looper keeps running.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Types the text into the search box and presses the keyboard's search key. */
    private static void search(MainActivity main, String text) {
        EditText box = tab(main, ActivityMainFragment.class).findViewById(R.id.edt_search);
        // Robolectric's activity keeps its own focus record: the tap that focuses the box sets it.
        box.requestFocus();
        shadowOf(main).setCurrentFocus(box);
        box.setText(text);
        // onEditorAction reaches the box's editor-action listener as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
