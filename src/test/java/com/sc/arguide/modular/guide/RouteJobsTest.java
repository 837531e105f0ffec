/*
 * Drives the guide screens end to end under Robolectric and checks what the user sees, hears and
 * sends. Each test opens a merchant's detail page and taps the go-here button. It then moves the
 * phone with AppTestRule.standAt and asserts on the planned route overlays, the shown and spoken
 * prompts, the lift tip, the rating popup and the rows the mock server receives. goTo, startGuide,
 * walk and fix build on one another, and every position change after a screen is up goes through
 * fix. Spoken text is read from the shadow of the last TextToSpeech created, so startGuide reports
 * a successful init before any walk checks speech.
 */
package com.sc.arguide.modular.guide;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.gson.JsonObject;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.TakeElevatorTipDialog;
import com.sc.arguide.modular.guide.page.MapGuideActivity;
import com.sc.arguide.modular.guide.page.MerchantDetailActivity;
import com.sc.arguide.modular.guide.page.OutdoorNavigationActivity;
import com.sc.arguide.modular.guide.page.RoutePlanActivity;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: plan a route to a merchant, walk it with spoken prompts, rate the guide.
 * Mall 1's walkways: a 3 x 3 grid, x 13027022.09..13027082.09, y 2885431.12..2885471.12 (Web
 * Mercator), on every floor (B1, F1, F2: z 0, 5, 10), joined by the lift at the centre node.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

    /**
     * Supplies the mock server (app.server), whose tables the tests read for uploaded points and
     * feedback, alongside the static helpers used throughout.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, pass or fail, so whatever IndoorAtlasLocationUtils holds is released
     * before the next test starts.
     */
    @After
    public void destroyIndoorAtlas() {
        IndoorAtlasLocationUtils.destroy();
    }

    @Test
    public void merchantGoHerePlansTheRouteAcrossFloorsAndStartsTheGuide() {
        // Standing on F1 before the merchant page opens gives the plan screen a position from its
        // start.
        AppTestRule.standAt(13027022.09, 2885441.12, "F1");
        RoutePlanActivity plan = goTo("109");
        // Repeats the same point once the plan screen is running; fix waits just over a second
        // first so the screen takes it as a new fix.
        fix(13027022.09, 2885441.12, "F1");
        // The start-guide bar appearing is the sign that a route was planned.
        idleUntil(() -> plan.findViewById(R.id.ll_start_guide).isShown());

        // The merchant's name line and the floor-2 destination label confirm the plan is for
        // merchant 109 on F2.
        assertTrue(screenText(plan).contains("川味小馆\n"));
        assertTrue(screenText(plan).contains("目的地:2楼"));
        // overlays: route, its arrows, start and end marks; F1 shows the way to the lift and the start
        List<GraphicsOverlay> overlays = ((MapView) plan.findViewById(R.id.mapView)).getGraphicsOverlays();
        assertEquals(1, overlays.get(0).getGraphics().size());
        assertEquals(2, overlays.get(1).getGraphics().size());
        assertEquals(1, overlays.get(2).getGraphics().size());
        // Row 0 of the floor list is F2 for this route. The overlays list fetched above is checked
        // again after the click, so the screen redraws into the same three GraphicsOverlay objects
        // rather than adding new ones.
        ListView floors = plan.findViewById(R.id.lv_floor);
        floors.performItemClick(floors.getChildAt(0), 0, 0);
        // F2: from the lift to the merchant, and the end mark
        assertEquals(1, overlays.get(0).getGraphics().size());
        assertEquals(3, overlays.get(1).getGraphics().size());
        assertEquals(1, overlays.get(2).getGraphics().size());

        // Starting the guide opens MapGuideActivity and closes the plan screen, and the guide's
        // header joins the destination floor and merchant name.
        click(plan, R.id.rl_start_guide);
        MapGuideActivity guide = AppTestRule.follow(plan);
        assertTrue(plan.isFinishing());
        assertTrue(screenText(guide).contains("F2川味小馆"));
    }

    @Test
    public void planningTellsWhenThereIsNoFixTheMallIsFarOrNoRouteIsFound() {
        // Nothing in this test has set a position yet. After 8 s of looper time the screen gives
        // up with the no-location toast and never shows the start bar.
        RoutePlanActivity noFix = goTo("109");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("无法获取当前位置...", ShadowToast.getTextOfLatestToast());
        assertTrue(noFix.findViewById(R.id.ll_start_guide).getVisibility() != View.VISIBLE);

        AppTestRule.standAt(13028152.09, 2885451.12, null); // about 1 km east of mall 1
        RoutePlanActivity far = goTo("109");
        // A position outside the mall hands off to outdoor navigation and closes the plan screen
        // without planning.
        assertEquals(OutdoorNavigationActivity.class.getName(),
                shadowOf(far).getNextStartedActivity().getComponent().getClassName());
        assertTrue(far.isFinishing());

        AppTestRule.standAt(13027052.09, 2885651.12, "F1"); // 180 m north of the walkways' centre
        // On F1 but away from the walkways, planning fails with the route-failure toast and the
        // start bar stays hidden.
        RoutePlanActivity offTheWalkways = goTo("109");
        fix(13027052.09, 2885651.12, "F1");
        idleUntil(() -> "规划路线失败...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(offTheWalkways.findViewById(R.id.ll_start_guide).getVisibility() != View.VISIBLE);
    }

    @Test
    public void walkingTheRouteGivesSpokenPromptsUpTheLiftToTheEnd() {
        MapGuideActivity guide = startGuide("109");
        // Each walk is one fix followed by a check of the tip text and the last spoken text; the
        // first prompt is a 9.0 m straight walk.
        walk(guide, 13027022.09, 2885441.12, "F1", "沿当前道路行走9.0米", "沿当前道路行走9.0米");
        walk(guide, 13027022.09, 2885447.12, "F1", "前方3.6米右转", "前方3.6米右转");
        // turns and floor changes ahead are spoken once in 20 s
        walk(guide, 13027048.09, 2885451.12, "F1", "前方3.6米乘电梯至2层", "前方3.6米右转");
        walk(guide, 13027051.09, 2885451.12, "F1", "前方乘电梯至2层", "前方乘电梯至2层");
        // Reaching the lift opens TakeElevatorTipDialog naming the target floor, and it is the
        // latest dialog at this point.
        Dialog lift = ShadowDialog.getLatestDialog();
        assertTrue(lift instanceof TakeElevatorTipDialog && lift.isShowing());
        assertEquals("2层", ((TextView) lift.findViewById(R.id.tv_floor)).getText().toString());
        // A fix on F2 at the lift closes the tip and updates the current-floor label, while the
        // tip text stays on the lift prompt.
        walk(guide, 13027052.09, 2885451.12, "F2", "前方乘电梯至2层", "前方乘电梯至2层");
        assertFalse(lift.isShowing());
        assertEquals("F2", ((TextView) guide.findViewById(R.id.tv_current_floor)).getText().toString());
        walk(guide, 13027040.09, 2885471.12, "F2", "前方6.1米到达终点", "前方6.1米到达终点");
        // At the end the tip shows arrival while speech keeps the 6.1 m prompt, and a popup window
        // opens; the rating tests below show it is the guide rating.
        walk(guide, 13027037.09, 2885476.12, "F2", "到达终点", "前方6.1米到达终点");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // the walked path is uploaded, one point a fix, the last on F2
        idleUntil(() -> app.server.table("coordinatesLogs").size() == 7);
        // The seven rows match the seven walks above, so the plan-screen fix from startGuide is
        // not among them. Row 6, the last, has zAxis 10.0, the F2 height given in the class
        // comment.
        assertEquals("10.0", app.server.table("coordinatesLogs").get(6).getAsJsonObject().get("zAxis").getAsString());
    }

    @Test
    public void inMall2TheRouteFromAShopsPlaceIsPlannedAndWalked() {
        // at 甜心烘焙 (F1 of mall 2), to 湘味厨房 on F2
        MapGuideActivity guide = startGuide("208", 13027378.78, 2885277.63);
        assertTrue(screenText(guide).contains("F2湘味厨房"));
        // The first prompt here comes from mall 2's own walkways: a 5.4 m straight walk.
        walk(guide, 13027378.78, 2885277.63, "F1", "沿当前道路行走5.4米", "沿当前道路行走5.4米");
    }

    @Test
    public void fiveFixesOffTheRouteReplanFromWhereTheUserIs() {
        MapGuideActivity guide = startGuide("109");
        walk(guide, 13027022.09, 2885441.12, "F1", "沿当前道路行走9.0米", "沿当前道路行走9.0米");
        // Kept by reference so the wait below can spot the replanned polyline as a different
        // object.
        Polyline planned = MyApplication.getInstance().getLastGuidePolyline();
        // Four off-route fixes only warn; the fifth, below, also announces the replan.
        for (int i = 0; i < 4; i++) {
            walk(guide, 13027042.09, 2885441.12, "F1", "已偏离路线", "您已偏离路线");
        }
        walk(guide, 13027042.09, 2885441.12, "F1", "正在为您重新规划路线", "您已偏离路线，正在为您重新规划路线");
        idleUntil(() -> MyApplication.getInstance().getLastGuidePolyline() != planned);
        // The new route's first part starts at the off-route point to within 0.01 m of Web
        // Mercator units, so the replan runs from where the user stands.
        Point start = MyApplication.getInstance().getLastGuidePolyline().getParts().get(0).getStartPoint();
        assertEquals(13027042.09, start.getX(), 0.01);
        assertEquals(2885441.12, start.getY(), 0.01);
        // After the replan the tip is again a 9.0 m walk; speech is not checked at this step.
        walk(guide, 13027042.09, 2885441.12, "F1", "沿当前道路行走9.0米", null);
    }

    @Test
    public void aReplanThatFailsLeavesTheGuideGoingOn() {
        MapGuideActivity guide = startGuide("109");
        app.server.stop(); // the route service is gone
        // Five fixes at the off-route point, the count that triggered a replan in the test above.
        // With the server down, the replan ends in the route-failure toast.
        for (int i = 0; i < 5; i++) {
            fix(13027042.09, 2885441.12, "F1");
        }
        idleUntil(() -> "规划路线失败...".equals(ShadowToast.getTextOfLatestToast()));
        // The guide stays open and keeps warning that the user is off the route.
        walk(guide, 13027042.09, 2885441.12, "F1", "已偏离路线", null);
    }

    @Test
    public void ratingTheGuideAtTheEndStoresStarsAndReasonsAndEndsTheGuide() {
        // Merchant 104 is on F1 of mall 1, so a single walk to its point ends the route without a
        // lift.
        MapGuideActivity guide = startGuide("104");
        walk(guide, 13027037.09, 2885426.12, "F1", "到达终点", "到达终点");
        // The popup's content view is the rating form. A touch at 70% of the star bar's width
        // gives grade 4, as the stored row below shows.
        View rating = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("星光服饰", ((TextView) rating.findViewById(R.id.tv_end_floor_text)).getText().toString());
        View stars = rating.findViewById(R.id.db_guide_evaluate);
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        // The two ticked reasons end up in one comma-joined gdtype value.
        rating.findViewById(R.id.cb_location_forbid).performClick();
        rating.findViewById(R.id.cb_misbroadcast).performClick();
        rating.findViewById(R.id.rl_save_evaluate).performClick();

        idleUntil(() -> app.server.table("feedbacks").size() > 0);
        JsonObject feedback = app.server.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("4", feedback.get("grade").getAsString());
        assertEquals("定位不准,播报有误", feedback.get("gdtype").getAsString());
        // The feedback is stored against market 1, the mall whose walkways this route used, and
        // saving also finishes the guide.
        assertEquals("1", feedback.get("marketId").getAsString());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void closingTheRatingOrTheLiftTipEndsTheGuideStoringNothing() {
        MapGuideActivity rated = startGuide("104");
        walk(rated, 13027037.09, 2885426.12, "F1", "到达终点", "到达终点");
        // Closing the rating popup finishes the guide without saving.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_close_evaluate).performClick();
        assertTrue(rated.isFinishing());

        MapGuideActivity lifting = startGuide("109");
        // A walk to the lift point shows the lift tip, and closing that tip also finishes the
        // guide.
        walk(lifting, 13027051.09, 2885451.12, "F1", "前方乘电梯至2层", "前方乘电梯至2层");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_close).performClick();
        assertTrue(lifting.isFinishing());
        // Idling first lets any queued upload run, so zero feedback rows shows that neither close
        // sent a rating.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.server.table("feedbacks").size());
    }

    /** A fix on the walk, then the prompt shown and the last one spoken (null: not checked). */
    private void walk(MapGuideActivity guide, double x, double y, String floor, String shown, String spoken) {
        fix(x, y, floor);
        assertEquals(shown, ((TextView) guide.findViewById(R.id.tv_guide_tip)).getText().toString());
        if (spoken != null) {
            assertEquals(spoken, speech().getLastSpokenText());
        }
    }

    /**
     * Reads the shadow of the most recently created TextToSpeech, which after startGuide is the
     * guide's own; a later screen creating another would change what this reads.
     */
    private ShadowTextToSpeech speech() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** Plans the route to the merchant from F1 (13027022.09, 2885441.12) and starts the guide. */
    private MapGuideActivity startGuide(String merchantId) {
        return startGuide(merchantId, 13027022.09, 2885441.12);
    }

    /** Plans the route to the merchant from where the user stands on F1 and starts the guide. */
    private MapGuideActivity startGuide(String merchantId, double x, double y) {
        AppTestRule.standAt(x, y, "F1");
        RoutePlanActivity plan = goTo(merchantId);
        fix(x, y, "F1");
        // Same wait as in the first test: the start bar shows only once a route is planned.
        idleUntil(() -> plan.findViewById(R.id.ll_start_guide).isShown());
        click(plan, R.id.rl_start_guide);
        MapGuideActivity guide = AppTestRule.follow(plan);
        // The init listener is called by hand with SUCCESS so the guide treats speech as ready
        // before the first walk checks spoken text.
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return guide;
    }

    /** Opens the merchant's page and taps 到这去. */
    private RoutePlanActivity goTo(String merchantId) {
        Intent intent = new Intent(context, MerchantDetailActivity.class)
                .putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID, merchantId);
        MerchantDetailActivity merchant = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
        // The go-here button is shown only once the merchant's details have loaded, so the wait
        // guards the click.
        idleUntil(() -> merchant.findViewById(R.id.rl_go_to_here).isShown());
        click(merchant, R.id.rl_go_to_here);
        // follow returns the RoutePlanActivity the merchant page started. One idle pass lets it
        // finish starting before the caller fixes a position.
        RoutePlanActivity plan = AppTestRule.follow(merchant);
        shadowOf(Looper.getMainLooper()).idle();
        return plan;
    }

    /**
     * The phone at the point on the named floor (AppTestRule.standAt), a second of real time after
     * the last fix: the screens take one fix a second by the wall clock.
     */
    private void fix(double x, double y, String floorName) {
        try {
            // 1050 ms rather than 1000 leaves a margin over the one-second spacing the screens
            // need between fixes.
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting a fix arrive too early.
            throw new AssertionError(e);
        }
        AppTestRule.standAt(x, y, floorName);
    }
}
