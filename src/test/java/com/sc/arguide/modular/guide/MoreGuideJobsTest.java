/*
 * Drives the guide screens end to end under Robolectric, either building each activity directly or
 * following the intent one screen starts into the next. The checks cover visible text, map
 * overlays, spoken prompts, toasts, dialogs and the rows app.server stores. Position comes from
 * AppTestRule.standAt, called at chosen moments so that a location arrives before or after a map
 * has loaded. Beacon sightings are handed straight to the scan callbacks the app registered.
 * Several tests stop app.server partway through to drive the failure paths, and shared location
 * and navigation instances are destroyed after every test.
 */
package com.sc.arguide.modular.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MarketPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.page.GuideActivity;
import com.sc.arguide.modular.guide.page.GuideSearchActivity;
import com.sc.arguide.modular.guide.page.MapViewActivity;
import com.sc.arguide.modular.guide.page.OutdoorNavigationActivity;
import com.sc.arguide.modular.guide.page.RoutePlanActivity;
import com.sc.arguide.modular.guide.page.SimulationGuideActivity;
import com.sc.arguide.modular.guide.page.UrlOpenRoutePlanActivity;
import com.sc.arguide.modular.login.page.LaunchActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.yetland.ratingbar.DtRatingBar;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Route from a shared link, the all-in-one map guide, the simulated AR walk and outdoor
 * navigation, against the replacement server; positions given by AppTestRule.standAt (AMap,
 * IndoorAtlas), beacons through BluetoothLeScanner.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGuideJobsTest {

    /** 茶语奶茶, F1 of 中山路购物广场, as a shared link names it. */
    private static final String LINK = "http://www.arguide.example/h5/goApp.html?type=1&mid=1"
            + "&x=13027067.09&y=2885477.12&z=5&taddr=茶语奶茶";

    /**
     * The rule supplies app.server, whose tables ("markets", "feedbacks") feed the app's requests
     * and record what it posts; stopping it makes every later request fail.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Every intent and shared instance in these tests is built against this one Robolectric
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * IndoorAtlasLocationUtils and AMapNavi are reached through static calls and outlive a single
     * activity, so destroying both after every test keeps one test's location and navigation state
     * out of the next.
     */
    @After
    public void tearDown() {
        IndoorAtlasLocationUtils.destroy();
        AMapNavi.getInstance(context).destroy();
    }

    @Test
    public void sharedLinkPlansTheRouteFromTheUserToThePoint() {
        // The user stands on F1 of the mall: AMap's fix puts them at the mall, the first indoor fix on F1.
        AppTestRule.standAt(13027022.09, 2885431.12, "F1");
        // The link arrives as an ACTION_VIEW intent on the launch screen, which must pass it
        // through MainActivity on to UrlOpenRoutePlanActivity; each hop is followed only after the
        // previous screen has started its next activity.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
        AppTestRule.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);
        MainActivity main = AppTestRule.follow(launch);
        UrlOpenRoutePlanActivity plan = AppTestRule.follow(main);
        // The floor selector shows once the mall map has loaded; the second standAt after that
        // point makes sure a location reaches the plan with its map ready, and only then can the
        // start-guide bar appear.
        AppTestRule.idleUntil(() -> plan.findViewById(R.id.rl_floor).isShown());
        AppTestRule.standAt(13027022.09, 2885431.12, "F1");
        AppTestRule.idleUntil(() -> plan.findViewById(R.id.ll_start_guide).isShown());
        String screen = AppTestRule.screenText(plan);
        // The link's z=5 must be shown as "目的地:1楼", next to the name taken from taddr.
        assertTrue(screen, screen.contains("茶语奶茶") && screen.contains("目的地:1楼") && screen.contains("开始导航"));
        MapView map = plan.findViewById(R.id.mapView);
        assertEquals(1, map.getGraphicsOverlays().get(0).getGraphics().size());
        assertFalse(map.getGraphicsOverlays().get(1).getGraphics().isEmpty());
    }

    @Test
    public void mainScreenStoppedUnderThePlanTakesItsLateLocationReply() {
        // No fix yet: the main screen's location request ends only at the stand-in's timeout.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
        AppTestRule.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);
        // MainActivity runs on its own controller rather than through AppTestRule.follow, so the
        // test can pause, save and stop it while the plan screen it opened stays in front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launch).getNextStartedActivity()).create().start().resume();
        UrlOpenRoutePlanActivity plan = AppTestRule.follow(main.get());
        // The main screen goes through the usual order of pause, saveInstanceState and stop, as it
        // does when another activity covers it.
        main.pause().saveInstanceState(new Bundle()).stop();
        // Six seconds of main-looper time let the pending location request give up while
        // MainActivity is stopped; that late reply must neither close the plan nor wipe its
        // destination name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(plan.isFinishing());
        assertTrue(AppTestRule.screenText(plan).contains("茶语奶茶"));
    }

    @Test
    public void linkMissingAValueClosesTheScreen() {
        // Three ways a link can break: an empty mid, a missing x, and a z that is not a number
        // ("F1"); each one must make the plan screen finish during setup.
        for (String broken : new String[]{LINK.replace("mid=1", "mid="), LINK.replace("&x=13027067.09", ""), LINK.replace("z=5", "z=F1")}) {
            Activity plan = Robolectric.buildActivity(UrlOpenRoutePlanActivity.class, new Intent(context, UrlOpenRoutePlanActivity.class)
                    .putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, broken)).setup().get();
            assertTrue(broken, plan.isFinishing());
        }
        // A missing taddr alone is tolerated: the screen stays open and names the destination
        // "未知目的地".
        Activity unnamed = Robolectric.buildActivity(UrlOpenRoutePlanActivity.class, new Intent(context, UrlOpenRoutePlanActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, LINK.replace("&taddr=茶语奶茶", ""))).setup().get();
        assertFalse(unnamed.isFinishing());
        assertTrue(AppTestRule.screenText(unnamed).contains("未知目的地"));
    }

    @Test
    public void sharedLinkPlanTakesADestinationTapBeforeItsMallIsLoaded() {
        // With the server stopped the mall data never arrives, so the tap lands on a screen
        // without a loaded mall; it must not close the screen.
        app.server.stop();
        Activity plan = Robolectric.buildActivity(UrlOpenRoutePlanActivity.class, new Intent(context, UrlOpenRoutePlanActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, LINK)).setup().get();
        AppTestRule.click(plan, R.id.tv_end_point);
        assertFalse(plan.isFinishing());
    }

    @Test
    public void allowingLocationAtThePromptChecksHowFarTheMallIs() {
        // Denying both location permissions first makes each plan screen ask for them, which gives
        // the prompt this test answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Against the link point (13027067.09, 2885477.12) this position is 1085 units further in
        // x and 26 lower in y, far enough that both screens hand over to outdoor navigation.
        AppTestRule.standAt(13028152.09, 2885451.12, null); // about 1 km east of the mall
        Activity fromLink = Robolectric.buildActivity(UrlOpenRoutePlanActivity.class, new Intent(context, UrlOpenRoutePlanActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, LINK)).setup().get();
        // The merchant route takes the first row of the server's "markets" table and an empty
        // GuideEndPointPo, so the mall's own position is what the distance check uses.
        Activity fromMerchant = Robolectric.buildActivity(RoutePlanActivity.class, new Intent(context, RoutePlanActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, new Gson().fromJson(app.server.table("markets").get(0), MarketDetailPo.class))
                .putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, new GuideEndPointPo())).setup().get();
        for (Activity plan : new Activity[]{fromLink, fromMerchant}) {
            // Both screens follow the same steps: wait for the permission request, answer it, then
            // wait for the next screen.
            AppTestRule.idleUntil(() -> shadowOf(plan).getLastRequestedPermission() != null);
            shadowOf(plan).clearNextStartedActivities(); // the system's prompts
            String[] asked = shadowOf(plan).getLastRequestedPermission().requestedPermissions;
            // Permissions are granted in the shadow application before the result is reported, so
            // any check the screen makes after the callback also passes.
            shadowOf(plan.getApplication()).grantPermissions(asked);
            plan.onRequestPermissionsResult(1, asked, new int[asked.length]); // all PERMISSION_GRANTED (0)
            AppTestRule.idleUntil(() -> shadowOf(plan).peekNextStartedActivity() != null);
            // Granting leads on to the distance check, and at this distance the screen opens
            // OutdoorNavigationActivity.
            assertEquals(OutdoorNavigationActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mapGuideSearchesRoutesSpeaksTheWalkAndTakesTheRating() throws Exception {
        // The guide receives only the market id and name; its map and data load from the server.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(context, GuideActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_MARKET, new Gson().fromJson("{\"id\":1,\"name\":\"中山路购物广场\"}", MarketPo.class)))
                .setup().get();
        // The test reports TextToSpeech.SUCCESS to the guide's init listener by hand, so the
        // speech requests made later are recorded and spoken() can read them.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.rl_floor).isShown());
        AppTestRule.standAt(13027022.09, 2885451.12, "F1");
        AppTestRule.idleUntil(() -> true);

        AppTestRule.click(guide, R.id.ll_search_top);
        GuideSearchActivity search = AppTestRule.follow(guide);
        // The user taps the field (Robolectric keeps the focused view on the activity's shadow).
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.edt_search));
        AppTestRule.type(search, R.id.edt_search, "茶语");
        AppTestRule.click(search, R.id.rl_search);
        ListView results = search.findViewById(R.id.lv_search_conten);
        AppTestRule.idleUntil(() -> results.getCount() > 0);
        // Tapping the first row, with a null view and id 0, ends the search with a result.
        results.performItemClick(null, 0, 0);
        // Robolectric does not deliver one activity's result to another by itself, so the guide's
        // request intent and the search screen's result code and intent are passed to
        // receiveResult by hand.
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.ll_start_guide).isShown());
        // The summary joins floor and name without a space, as "F1茶语奶茶".
        assertTrue(AppTestRule.screenText(guide).contains("F1茶语奶茶"));

        AppTestRule.click(guide, R.id.rl_start_guide);
        // Indoor fixes count once a second at most.
        Thread.sleep(1100);
        AppTestRule.standAt(13027022.09, 2885451.12, "F1");
        AppTestRule.idleUntil(() -> true);
        TextView tip = guide.findViewById(R.id.tv_guide_tip);
        // The first walking prompt gives a distance, and the text shown must equal the text
        // spoken, character for character.
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("沿当前道路行走"));
        assertEquals(tip.getText().toString(), spoken());
        Thread.sleep(1100);
        // This position is the destination itself, so guiding ends, the rating panel shows and
        // "到达终点" is spoken.
        AppTestRule.standAt(13027067.09, 2885477.12, "F1");
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.ll_guide_evaluate).isShown());
        assertEquals("到达终点", spoken());

        DtRatingBar stars = guide.findViewById(R.id.db_guide_evaluate);
        // A single ACTION_DOWN at 70% of the bar's width sets the rating, which the test expects
        // to be stored as grade "4".
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        // Ticking the misbroadcast box makes the saved feedback carry gdtype "播报有误".
        AppTestRule.click(guide, R.id.cb_misbroadcast);
        AppTestRule.click(guide, R.id.rl_save_evaluate);
        // Saving posts one feedback row and then hides the panel.
        AppTestRule.idleUntil(() -> app.server.table("feedbacks").size() > 0);
        JsonObject feedback = app.server.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("4", feedback.get("grade").getAsString());
        assertEquals("播报有误", feedback.get("gdtype").getAsString());
        // The endpoint is the floor followed by the name in parentheses, "F1(茶语奶茶)".
        assertEquals("F1(茶语奶茶)", feedback.get("endpoint").getAsString());
        assertFalse(guide.findViewById(R.id.ll_guide_evaluate).isShown());
    }

    @Test
    public void mapGuideNeedsAMarketAndAPositionAndReportsLeavingTheRoute() throws Exception {
        // With no market extra, the guide closes during setup.
        assertTrue(Robolectric.buildActivity(GuideActivity.class).setup().get().isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(context, GuideActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_MARKET, new Gson().fromJson("{\"id\":1}", MarketPo.class))).setup().get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.rl_floor).isShown());
        // The search result is built here and returned as the search screen's result, so this test
        // skips the search screen; zAxis 5 is the same floor value the shared link uses.
        Intent chosen = new Intent().putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH, new Gson().fromJson(
                "{\"id\":105,\"name\":\"茶语奶茶\",\"xAxis\":13027067.09,\"yAxis\":2885477.12,\"zAxis\":5}", GuideSearchResultPo.class));
        AppTestRule.click(guide, R.id.ll_search_top);
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        // With no position known yet, the guide shows a toast and keeps the route panel hidden
        // instead of planning.
        assertEquals("无法获取您当前所在位置...", ShadowToast.getTextOfLatestToast());
        assertFalse(guide.findViewById(R.id.ll_route_plan_top).isShown());

        // Once a position exists, the same chosen result plans a route.
        AppTestRule.standAt(13027022.09, 2885451.12, "F1");
        AppTestRule.click(guide, R.id.ll_search_top);
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.ll_start_guide).isShown());
        AppTestRule.click(guide, R.id.rl_start_guide);
        Thread.sleep(1100);
        // 40 m off the route, on another walkway.
        AppTestRule.standAt(13027082.09, 2885431.12, "F1");
        AppTestRule.idleUntil(() -> true);
        // The tip on screen and the spoken text differ: "已偏离路线" is shown while "您已偏离路线" is spoken.
        assertEquals("已偏离路线", ((TextView) guide.findViewById(R.id.tv_guide_tip)).getText().toString());
        assertEquals("您已偏离路线", spoken());
        // The fifth fix off the route replans; with the route service gone that fails, and guiding goes on.
        app.server.stop();
        // The positions are a second apart, so each one counts as a new off-route position.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(1100);
            AppTestRule.standAt(13027082.09, 2885431.12, "F1");
        }
        AppTestRule.idleUntil(() -> "规划路线失败，请重试...".equals(ShadowToast.getTextOfLatestToast()));
        // The failed replan leaves the off-route tip in place.
        assertEquals("已偏离路线", ((TextView) guide.findViewById(R.id.tv_guide_tip)).getText().toString());
    }

    @Test
    public void mapGuideGoesOnWhenTheLiftTipIsClosed() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(context, GuideActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_MARKET, new Gson().fromJson("{\"id\":1}", MarketPo.class))).setup().get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.rl_floor).isShown());
        AppTestRule.standAt(13027022.09, 2885451.12, "F1");
        AppTestRule.click(guide, R.id.ll_search_top);
        // 川味小馆, with zAxis 10, is on another floor, so the route leads through the lift.
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(
                GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH, new Gson().fromJson("{\"id\":109,\"name\":\"川味小馆\",\"xAxis\":13027037.09,\"yAxis\":2885477.12,\"zAxis\":10}", GuideSearchResultPo.class)));
        AppTestRule.idleUntil(() -> guide.findViewById(R.id.ll_start_guide).isShown());
        AppTestRule.click(guide, R.id.rl_start_guide);
        TextView tip = guide.findViewById(R.id.tv_guide_tip);
        Thread.sleep(1100);
        AppTestRule.standAt(13027051.09, 2885451.12, "F1"); // by the lift
        // At the lift the tip asks the user to ride to floor 2, and a dialog opens.
        assertEquals("前方乘电梯至2层", tip.getText().toString());
        // Closing the latest dialog through its rl_close view must not stop guiding; the next
        // position still gives a walking tip with the distance left, 10.9 m.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_close).performClick();
        Thread.sleep(1100);
        AppTestRule.standAt(13027040.09, 2885451.12, "F1");
        assertEquals("沿当前道路行走10.9米", tip.getText().toString());
    }

    @Test
    public void simulatedWalkPromptsOverTheCameraView() throws Exception {
        // The controller is kept so the test can run pause, stop and destroy at the end.
        ActivityController<SimulationGuideActivity> page = Robolectric.buildActivity(SimulationGuideActivity.class).setup();
        SimulationGuideActivity walk = page.get();
        MapView map = walk.findViewById(R.id.mapView);
        // Start works only once the route exists; waiting for the second overlay to fill makes the
        // click below start the walk instead of raising the waiting toast.
        AppTestRule.idleUntil(() -> !map.getGraphicsOverlays().get(1).getGraphics().isEmpty());
        // The threads running before the click are recorded, so the thread picked afterwards by
        // name and by being new is the one this walk started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AppTestRule.click(walk, R.id.rl_start_guide);
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().equals("MyLocationDataSource Timer")).findFirst().get();
        TextView tip = walk.findViewById(R.id.tv_test);
        AppTestRule.idleUntil(() -> tip.getText().length() > 0);
        String first = tip.getText().toString();
        assertTrue(first, first.startsWith("沿当前道路行走"));
        assertFalse(walk.findViewById(R.id.rl_start_guide).isShown());
        // Starting hides the start button and shows both camera views.
        assertTrue(walk.findViewById(R.id.camera).isShown() && walk.findViewById(R.id.gl_camera).isShown());
        ImageView arrow = walk.findViewById(R.id.iv_test);
        // The direction arrow may be set later than the first tip, so it is waited for on its own.
        AppTestRule.idleUntil(() -> arrow.getDrawable() != null);
        // A second later the walker is half a map unit further on.
        AppTestRule.idleUntil(() -> !first.equals(tip.getText().toString()));
        assertTrue(tip.getText().toString().startsWith("沿当前道路行走"));
        // Closing the page ends the walk.
        page.pause().stop().destroy();
        // After destroy, the timer thread must end within two seconds.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void simulatedWalkWaitsForItsRoute() {
        // With the server stopped, the walk's route never arrives.
        app.server.stop();
        SimulationGuideActivity walk = Robolectric.buildActivity(SimulationGuideActivity.class).setup().get();
        AppTestRule.idleUntil(() -> true);
        AppTestRule.click(walk, R.id.rl_start_guide);
        // Tapping start before the route exists only shows a toast and leaves the button visible.
        assertEquals("路线真正规划中在，请稍后...", ShadowToast.getTextOfLatestToast());
        assertTrue(walk.findViewById(R.id.rl_start_guide).isShown());
    }

    @Test
    public void outdoorNavigationDrivesToTheMallAndSwitchesIndoorsAtItsBeacon() {
        // About 1 km east of the mall: the shared link's route starts outdoors.
        AppTestRule.standAt(13028152.09, 2885451.12, null);
        // Bluetooth is switched on in the shadow adapter so the screen can start a low-energy
        // scan, whose callbacks beaconSeen then reaches.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity plan = Robolectric.buildActivity(UrlOpenRoutePlanActivity.class, new Intent(context, UrlOpenRoutePlanActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, LINK)).setup().get();
        AppTestRule.idleUntil(() -> shadowOf(plan).peekNextStartedActivity() != null);
        OutdoorNavigationActivity outdoor = AppTestRule.follow(plan);
        // Beacons are reported only after AMapNavi has a GPS position, so the outdoor route is
        // running when the sighting comes.
        AppTestRule.idleUntil(() -> AMapNavi.getInstance(context).isGpsReady());

        // A sighting of this UUID opens the dialog that switches to the indoor map.
        beaconSeen("FDA50693-A4E2-4FB1-AFCF-C6EB07647825");
        AppTestRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("检测到您已进入室内区域，正在为您切换至室内地图，请稍后"));
        // The next screen is not opened at once; the dialog shows first.
        assertNull(shadowOf(outdoor).peekNextStartedActivity());
        // After two seconds of looper time, RoutePlanActivity starts with the outdoor-to-indoor
        // flag and the link's destination, and the outdoor screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(outdoor).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_OUTDOOR_TO_INDOOR, false));
        assertEquals("茶语奶茶", ((GuideEndPointPo) next.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT)).getDestinationName());
        assertTrue(outdoor.isFinishing());
    }

    @Test
    public void outdoorNavigationOpensTheIndoorMapOnlyForItsBeaconsAndClosesOnCancel() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The screen is built directly from a MarketDetailPo holding only an id and a "lal" pair,
        // with no plan screen in front of it.
        Intent toMall = new Intent(context, OutdoorNavigationActivity.class).putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL,
                new Gson().fromJson("{\"id\":1,\"lal\":\"117.028917,25.076275\"}", MarketDetailPo.class));
        OutdoorNavigationActivity outdoor = Robolectric.buildActivity(OutdoorNavigationActivity.class, toMall).setup().get();
        // The screen does not act on this UUID: three seconds later nothing has started.
        beaconSeen("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(outdoor).peekNextStartedActivity());
        beaconSeen("AB8190D5-D11E-4941-ACC4-42F30510B408");
        // Two sightings of the screen's own beacon must open MapViewActivity exactly once.
        beaconSeen("AB8190D5-D11E-4941-ACC4-42F30510B408"); // a second hit before the scan stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MapViewActivity.class.getName(), shadowOf(outdoor).getNextStartedActivity().getComponent().getClassName());
        // After that single start is taken, no second start is queued.
        assertNull(shadowOf(outdoor).peekNextStartedActivity());

        OutdoorNavigationActivity cancelled = Robolectric.buildActivity(OutdoorNavigationActivity.class, toMall).setup().get();
        ((ViewGroup) cancelled.findViewById(R.id.navi_view)).getChildAt(0).performClick();
        assertTrue(cancelled.isFinishing());
        // Without a market extra the outdoor screen closes during setup.
        assertTrue(Robolectric.buildActivity(OutdoorNavigationActivity.class).setup().get().isFinishing());
    }

    /**
     * Reads the most recent TextToSpeech instance, so it sees the prompts of whichever screen
     * created one last.
     */
    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * Flattens the latest dialog's whole view tree into text, so a test can search for a message
     * without knowing which view holds it.
     */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the tree depth first, adding each TextView's text and a newline; a view that is both a
     * TextView and a ViewGroup adds its own text before its children's.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** An iBeacon advertisement with the UUID, reported to the running scan as the radio would. */
    private static void beaconSeen(String uuid) {
        // 27 bytes: the 6-byte header, 16 UUID bytes at offsets 6 to 21, and 5 more, of which 23,
        // 25 and 26 are set below while 22 and 24 stay zero.
        byte[] record = new byte[27];
        byte[] head = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        UUID id = UUID.fromString(uuid);
        // ByteBuffer writes big-endian by default, so the UUID's bytes land in the same order as
        // its hex digits in the string.
        ByteBuffer.wrap(record, 6, 16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        record[23] = 1;
        record[25] = 1;
        record[26] = (byte) 0xC5;
        try {
            // parseFromBytes is not part of the public SDK, so it is called through reflection;
            // any reflective failure becomes an AssertionError that fails the test.
            ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) record);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A fixed device address, a signal strength of -60 and the current elapsed time make
            // up the result.
            ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), scanRecord, -60, SystemClock.elapsedRealtimeNanos());
            // The result goes to every callback registered with the shadow scanner, so it reaches
            // only a scan the screen has actually started; with none registered the loop does
            // nothing.
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
