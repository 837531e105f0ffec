/*
 * Robolectric tests of the mall side of the app against AppTestRule's fake server: the home tab's
 * mall list, a mall's detail page, its merchant list, a merchant's page and the destination
 * search. Screens are built directly with Robolectric or followed from the intents that taps
 * start, and shadowOf(...).getNextStartedActivity checks where each tap leads and the extras it
 * carries. tap finds a shown TextView with the exact text and clicks its nearest clickable
 * ancestor, or the AdapterView item that holds it, as a finger would. Positions come from standAt,
 * and the mall screen logs indoor fixes to the coordinatesLogs table at most once a second, hence
 * aSecondLater.
 */
package com.sc.arguide.modular.guide;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.follow;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.standAt;
import static com.sc.arguide.AppTestRule.screenText;
import static com.sc.arguide.AppTestRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.page.GuideSearchActivity;
import com.sc.arguide.modular.guide.page.MapViewActivity;
import com.sc.arguide.modular.guide.page.MarketDetailActivity;
import com.sc.arguide.modular.guide.page.MerchantDetailActivity;
import com.sc.arguide.modular.guide.page.MerchantListActivity;
import com.sc.arguide.modular.guide.page.OutdoorNavigationActivity;
import com.sc.arguide.modular.guide.page.RoutePlanActivity;
import com.sc.arguide.modular.login.page.LaunchActivity;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs: the malls, a mall's detail, its merchants, a merchant, destination search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MallJobsTest {

    /**
     * The rule supplies the fake server, whose tables seed the screens and record what the app
     * sends.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    @After
    public void forgetPosition() {
        // The static position is cleared and IndoorAtlasLocationUtils.destroy is called, so
        // neither carries into the next test.
        GlobalVarUtil.CURRENT_LAT_LNG = null;
        IndoorAtlasLocationUtils.destroy();
    }

    /** The shown view that holds the given text, or null. */
    private static View shownWithText(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree,
        // such as a closed menu or another page, is skipped.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals needs the whole text to match, unlike a substring search. For example,
        // "F1" does not match "F1层F1-04". Matching is depth-first in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the click goes to the nearest clickable view holding it. */
    private static void tap(Activity activity, String text) {
        View view = shownWithText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not on screen", view);
        // The loop climbs until it reaches a clickable view or a direct child of an AdapterView. A
        // list row's text therefore ends at the row, whose click goes through the list.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // performItemClick passes the row's position and id, so the list's item listener gets
            // what a real tap on that row gives.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        // idleUntil with a condition already met lets the work posted by the click settle before
        // the caller checks the result.
        idleUntil(() -> true);
    }

    /** Types into a field and presses the keyboard's search key. */
    private static void search(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        // Robolectric's activity keeps its own record of focus, so it is set here to match the
        // field.
        shadowOf(activity).setCurrentFocus(field);
        type(activity, id, text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void homeTabListsMallsNearestFirstAndOpensThem() {
        // With no floor given, standAt places the phone at mall 2 without an indoor floor.
        standAt(13027363.78, 2885303.63, null); // mall 2's walkway centre
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> screenText(main).contains("中山路购物广场"));
        String shown = screenText(main);
        // At mall 2, 莲花时代广场 is listed before 中山路购物广场. Without a position, the last test in this
        // class sees the opposite order, so here the list is sorted by distance.
        assertTrue(shown, shown.indexOf("莲花时代广场") < shown.indexOf("中山路购物广场"));
        ImageView banner = main.findViewById(R.id.iv_top);
        idleUntil(banner::isShown); // its own request, which may answer after the list's

        // Only malls whose names contain the term stay. The empty search at the next step restores
        // the full list.
        search(main, R.id.edt_search, "中山");
        idleUntil(() -> !screenText(main).contains("莲花时代广场"));
        assertTrue(screenText(main).contains("中山路购物广场"));
        search(main, R.id.edt_search, "");
        idleUntil(() -> screenText(main).contains("莲花时代广场"));
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoLoadMore();
        idleUntil(() -> "暂无更多数据...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screenText(main).contains("中山路购物广场"));

        tap(main, "中山路购物广场");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The mall id travels as an int extra, while the merchant id below travels as a String.
        assertEquals(1, detail.getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, -1));
        tap(main, "茶语奶茶");
        Intent merchant = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("105", merchant.getStringExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID));
        tap(main, "找商家");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantListActivity.class.getName(), list.getComponent().getClassName());
        // The merchant finder carries mall 2, the mall listed first for this position.
        assertEquals(2, list.getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, -1));
    }

    @Test
    public void mallDetailShowsItsPartsPromptsOutdoorsAndLogsIndoorFixes() throws Exception {
        standAt(13027363.78, 2885303.63, null); // at mall 2, about 310 m from mall 1
        // Mall 1 is opened while the phone stands at mall 2, far enough away that the outdoor
        // guide shows.
        MarketDetailActivity detail = openMall(1);
        // The guide, the activity and the category tiles come from separate requests, so the test
        // waits for all three.
        idleUntil(() -> detail.findViewById(R.id.rl_outdoors_guide).isShown()
                && screenText(detail).contains("周年庆全场满减") && screenText(detail).contains("卫生间"));
        String shown = screenText(detail);
        for (String text : new String[]{"周年庆全场满减", "餐饮美食", "休闲娱乐", "卫生间", "停车找车"}) {
            assertTrue(text, shown.contains(text));
        }
        // 亲子嘉年华 belongs to mall 2 and must not appear on mall 1's page.
        assertFalse(shown.contains("亲子嘉年华"));
        assertEquals(1 + 2, ((ListView) detail.findViewById(R.id.lv_content)).getCount());
        assertTrue(detail.findViewById(R.id.iv_banner).isShown());
        // Mall 1's categories fit on one ViewPager page, unlike mall 2's, which need two pages in
        // categoriesPastEightGoOnASecondPage.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_type)).getAdapter().getCount());

        SmartRefreshLayout refresh = detail.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        idleUntil(() -> "暂无更多数据...".equals(ShadowToast.getTextOfLatestToast()));
        refresh.autoRefresh();
        idleUntil(() -> !refresh.isRefreshing());
        // A refresh leaves the same count as before, so it replaces the rows instead of appending
        // to them.
        assertEquals(1 + 2, ((ListView) detail.findViewById(R.id.lv_content)).getCount());

        // the user walks into mall 1 and stands at 川味小馆 on F2: each fix is logged on F2
        standAt(13027037.09, 2885477.12, "F2");
        // The first fix on F2 inside mall 1 is logged once.
        idleUntil(() -> app.server.table("coordinatesLogs").size() == 1);
        // The second fix must come more than a second later, or the screen drops it.
        aSecondLater();
        standAt(13027037.09, 2885477.12, "F2");
        idleUntil(() -> app.server.table("coordinatesLogs").size() == 2);
        JsonArray logs = app.server.table("coordinatesLogs");
        // Both logs carry mall 1's id and the same zAxis for F2. x and y are the standAt
        // coordinates to within 0.01.
        assertEquals("1", logs.get(0).getAsJsonObject().get("marketId").getAsString());
        assertEquals("10.0", logs.get(0).getAsJsonObject().get("zAxis").getAsString());
        assertEquals("10.0", logs.get(1).getAsJsonObject().get("zAxis").getAsString());
        assertEquals(13027037.09, logs.get(0).getAsJsonObject().get("xAxis").getAsDouble(), 0.01);
        assertEquals(2885477.12, logs.get(0).getAsJsonObject().get("yAxis").getAsDouble(), 0.01);

        tap(detail, "餐饮美食");
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals(MerchantListActivity.class.getName(), list.getComponent().getClassName());
        // A category tile opens the merchant list with that category's key and the mall's id.
        assertEquals("food", list.getStringExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE));
        assertEquals(1, list.getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, -1));
        tap(detail, "卫生间");
        assertEquals(MapViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // 去这里 sits in the outdoor guide and opens outdoor navigation.
        tap(detail, "去这里");
        assertEquals(OutdoorNavigationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void merchantListFiltersByCategoryFloorAndName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantListActivity.class);
        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, 1);
        MerchantListActivity list = Robolectric.buildActivity(MerchantListActivity.class, intent).setup().get();
        idleUntil(() -> screenText(list).contains("川味小馆"));
        assertTrue(screenText(list).contains("茶语奶茶"));

        tap(list, "楼层");
        // Picking F2 from the floor menu keeps F2's merchants and drops F1's 茶语奶茶.
        tap(list, "F2");
        assertTrue(screenText(list).contains("川味小馆"));
        assertFalse(screenText(list).contains("茶语奶茶"));
        tap(list, "楼层");
        // 全部 clears the floor filter.
        tap(list, "全部");
        assertTrue(screenText(list).contains("茶语奶茶"));

        tap(list, "业态");
        tap(list, "服饰珠宝");
        // A category change loads from the server, so the test waits for the new rows.
        idleUntil(() -> screenText(list).contains("星光服饰"));
        assertTrue(screenText(list).contains("金辉珠宝"));
        assertFalse(screenText(list).contains("川味小馆"));

        // The name search replaces the category rows with the matching merchants.
        search(list, R.id.edt_search, "超市");
        idleUntil(() -> screenText(list).contains("鲜丰超市"));
        assertFalse(screenText(list).contains("星光服饰"));
        tap(list, "鲜丰超市");
        Intent merchant = shadowOf(list).getNextStartedActivity();
        assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("101", merchant.getStringExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID));
    }

    @Test
    public void sharedMerchantLinkOpensTheMerchantToShareRouteAndKeep() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // A WeChat package is installed so that sharing can start it.
        AppTestRule.installWeChat();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://c.arguide.example/h5/goApp.html?type=2&mid=1&mcid=104"));
        // The link is aimed at LaunchActivity, as the system would route it there.
        link.setClassName(context, LaunchActivity.class.getName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        // Launch hands over only after its own work runs, so the test waits for its started
        // intent.
        idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);
        Activity main = follow(launch);
        // The merchant page is reached through the main screen, so the link's merchant id passes
        // from launch to main to the detail.
        Activity detail = follow(main);
        assertTrue(detail instanceof MerchantDetailActivity);
        idleUntil(() -> detail.findViewById(R.id.ll_bottom).isShown());
        String shown = screenText(detail);
        for (String text : new String[]{"星光服饰", "F1层F1-04", "0597-2210004", "星光服饰，欢迎光临。"}) {
            assertTrue(text, shown.contains(text));
        }
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_merchant_cover)).getDrawable());
        // Opening the merchant is counted on the server, so the test waits for that merchant's
        // searchTimes to reach the expected value.
        idleUntil(() -> searchTimes(104) == 31);

        click(detail, R.id.rl_go_to_here);
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        // The route's end point carries the merchant's name, x and floor height.
        GuideEndPointPo end = (GuideEndPointPo) route.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT);
        assertEquals("星光服饰", end.getDestinationName());
        assertEquals(13027037.09, end.getEndX(), 1e-6);
        assertEquals(5, end.getEndZ(), 1e-6);

        click(detail, R.id.rl_share);
        Intent wx = shadowOf(context).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        // The shared web page URL is the same link the merchant was opened from.
        assertEquals("http://c.arguide.example/h5/goApp.html?type=2&mid=1&mcid=104", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("星光服饰", wx.getStringExtra("_wxobject_title"));

        click(detail, R.id.rl_collection);
        // Adding to favourites without a logged-in user leads to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destinationSearchAsksForANameReportsNoMatchAndPlansTheRouteToAMatch() {
        MarketDetailActivity detail = openMall(1);
        idleUntil(() -> screenText(detail).contains("周年庆全场满减"));
        tap(detail, "搜索商户");
        // 搜索商户 starts the search screen. Its intent is kept so that the result can be fed back.
        Intent request = shadowOf(detail).getNextStartedActivity();
        GuideSearchActivity search = Robolectric.buildActivity(GuideSearchActivity.class, request).setup().get();
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.edt_search));

        click(search, R.id.rl_search);
        // The empty search is refused at once, with no request made.
        assertEquals("请输入搜索名称...", ShadowToast.getTextOfLatestToast());
        search(search, R.id.edt_search, "书店");
        idleUntil(() -> "没有找到对应商户...".equals(ShadowToast.getTextOfLatestToast()));
        search(search, R.id.edt_search, "奶茶");
        idleUntil(() -> screenText(search).contains("茶语奶茶"));
        assertTrue(screenText(search).contains("F1"));
        // Tapping a result sets the screen's result and finishes it.
        tap(search, "茶语奶茶");
        assertTrue(search.isFinishing());

        // The search's result code and intent are delivered to the detail screen, which then
        // starts route planning to the picked merchant.
        shadowOf(detail).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("茶语奶茶", ((GuideEndPointPo) route.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT)).getDestinationName());
    }

    // Rules, branches and error paths the jobs rest on.

    @Test
    public void withoutAPositionTheMallsKeepTheServersOrderAndShowNoDistance() {
        // Nothing calls standAt, so the app has no position at all.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> screenText(main).contains("莲花时代广场"));
        String shown = screenText(main);
        assertTrue(shown, shown.indexOf("中山路购物广场") < shown.indexOf("莲花时代广场"));
        // In (?s) mode . also matches newlines. The pattern looks for a line made only of digits
        // and m, meaning a distance.
        assertFalse(shown, shown.matches("(?s).*\\n\\d+m\\n.*"));
    }

    @Test
    public void nearTheMallNoPromptAndOnlyNearFixesAtMostOncePerSecondAreLogged() throws Exception {
        // The phone stands on F1 inside mall 2 before that mall's page opens.
        standAt(13027378.78, 2885277.63, "F1"); // at 甜心烘焙, F1 of mall 2
        MarketDetailActivity detail = openMall(2);
        idleUntil(() -> GlobalVarUtil.CURRENT_LAT_LNG != null && screenText(detail).contains("亲子嘉年华"));
        // Near the mall, the outdoor guide stays hidden.
        assertFalse(detail.findViewById(R.id.rl_outdoors_guide).isShown());

        // This fix is about 310 m from mall 2 and must not be logged.
        standAt(13027052.09, 2885451.12, "F1"); // in mall 1, about 310 m away
        aSecondLater();
        // Two near fixes arrive in the same second, so only the first is logged.
        standAt(13027378.78, 2885277.63, "F1");
        standAt(13027378.78, 2885277.63, "F1");
        idleUntil(() -> app.server.table("coordinatesLogs").size() == 1);
        aSecondLater();
        idleUntil(() -> true);
        // After another second the count is still 1, so neither the far fix nor the dropped fix
        // was logged late.
        assertEquals(1, app.server.table("coordinatesLogs").size());
    }

    @Test
    public void categoriesPastEightGoOnASecondPage() {
        MarketDetailActivity detail = openMall(2);
        ViewPager pages = detail.findViewById(R.id.vp_type);
        idleUntil(() -> pages.getAdapter() != null);
        // Mall 2 has more than eight categories, which gives two pages and one indicator dot per
        // page.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.indicator)).getChildCount());
        assertTrue(screenText(detail).contains("运动户外"));
        pages.setCurrentItem(1);
        idleUntil(() -> true);
        // The tile on the second page opens the list with its own key and mall 2's id.
        tap(detail, "图书文具");
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals("books", list.getStringExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE));
        assertEquals(2, list.getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, -1));
    }

    @Test
    public void aFloorWithoutTheCategoryIsEmptyAndASearchIgnoresTheFloor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantListActivity.class);
        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, 1);
        MerchantListActivity list = Robolectric.buildActivity(MerchantListActivity.class, intent).setup().get();
        idleUntil(() -> screenText(list).contains("川味小馆"));
        tap(list, "楼层");
        tap(list, "B1");
        // B1 has no merchants here, and the count is read at once, with no request awaited.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_content)).getCount());
        // The name search finds 川味小馆 on F2 while B1 is still picked, so a search ignores the
        // floor.
        search(list, R.id.edt_search, "小馆");
        idleUntil(() -> screenText(list).contains("川味小馆"));
        search(list, R.id.edt_search, "书店");
        // A search with no match shows the no-more toast and empties the list.
        idleUntil(() -> "暂无更多数据...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_content)).getCount());
    }

    @Test
    public void merchantDetailNeedsAKnownMerchantAndSaysWhenWeChatIsMissing() {
        Application context = RuntimeEnvironment.getApplication();
        // Without a merchant id, the page closes during setup.
        assertTrue(Robolectric.buildActivity(MerchantDetailActivity.class, new Intent(context, MerchantDetailActivity.class)).setup().get().isFinishing());

        Intent unknown = new Intent(context, MerchantDetailActivity.class).putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID, "999");
        MerchantDetailActivity none = Robolectric.buildActivity(MerchantDetailActivity.class, unknown).setup().get();
        idleUntil(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // For an unknown id, the toast shows and the content stays hidden.
        assertFalse(none.findViewById(R.id.sv_content).isShown());

        Intent known = new Intent(context, MerchantDetailActivity.class).putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID, "105");
        MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class, known).setup().get();
        idleUntil(() -> detail.findViewById(R.id.rl_share).isShown());
        click(detail, R.id.rl_share);
        // WeChat is not installed in this test, so sharing shows a toast and starts nothing.
        assertEquals("无法打开微信，请确认已安装微信...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(context).getNextStartedActivity());
    }

    private static MarketDetailActivity openMall(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketDetailActivity.class);
        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, id);
        // Only the mall id is passed, as the home list and the tests above do.
        return Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
    }

    /** The mall screen handles at most one indoor fix a second of the device's clock. */
    private static void aSecondLater() throws InterruptedException {
        // The sleep lets real time pass, not the looper's clock. The extra 100 ms keeps the next
        // fix clear of the one-second window.
        Thread.sleep(1100);
    }

    private int searchTimes(int merchantId) {
        // The merchant is found by its id field, not by its position in the table.
        for (JsonElement b : app.server.table("businesses")) {
            if (b.getAsJsonObject().get("id").getAsInt() == merchantId) {
                return b.getAsJsonObject().get("searchTimes").getAsInt();
            }
        }
        // -1 for a missing merchant never equals a real count, so a waiting idleUntil keeps
        // polling instead of failing.
        return -1;
    }
}
