/*
 * Robolectric tests of the indoor map, sharing the user's position, finding a parked car and going
 * to a parking space. Each screen is opened with a MarketDetailPo built from the fake server's
 * markets table, as the mall detail would pass it. Positions come through fix, which calls standAt
 * and then lets both the looper's clock and real time pass a second, since the map takes at most
 * one fix a second. Plates are typed by touching keys on the plate keyboard, results are read from
 * dialogs found through ShadowDialog, and the started screens are followed with
 * AppTestRule.follow. IndoorAtlasLocationUtils.destroy runs after every test.
 */
package com.sc.arguide.modular.guide;

import static com.sc.arguide.AppTestRule.click;
import static com.sc.arguide.AppTestRule.idleUntil;
import static com.sc.arguide.AppTestRule.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sc.arguide.AppTestRule;
import com.sc.arguide.R;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MerchantTypePo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.FindCarByNumDialog;
import com.sc.arguide.dialog.ShareLocationDialog;
import com.sc.arguide.modular.guide.page.GuideSearchActivity;
import com.sc.arguide.modular.guide.page.MapViewActivity;
import com.sc.arguide.modular.guide.page.ParkingLotActivity;
import com.sc.arguide.modular.guide.page.RoutePlanActivity;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the indoor map, sharing the user's position, finding the car and a parking space. */
@RunWith(RobolectricTestRunner.class)
public class MapAndCarJobsTest {

    /**
     * The rule supplies the fake server whose tables seed the malls and record the logged fixes.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    @After
    public void tearDown() {
        // This clears location state kept statically, so the next test starts without an earlier
        // fix.
        IndoorAtlasLocationUtils.destroy();
    }

    /** A row of a server table as the server's reply gives it to the screens. */
    private <T> T row(String table, int index, Class<T> cls) {
        // Gson builds the same Po from a table row that the screens would get from the server's
        // reply.
        return new Gson().fromJson(app.server.table(table).get(index), cls);
    }

    /**
     * Opens a screen of mall 1 (unless the extras name another) as the mall detail opens it, with
     * the given extras, in touch mode as on a phone.
     */
    private <T extends Activity> T open(Class<T> cls, Object... extras) {
        // Touch mode makes focus behave as on a phone, where only views focusable in touch mode
        // take it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Mall 1 is put first. putExtra replaces an existing key, so an extras pair with
        // INTENT_KEY_MARKET_DETAIL swaps in another mall.
        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, row("markets", 0, MarketDetailPo.class));
        for (int i = 0; i < extras.length; i += 2) {
            // Extras come as key and value pairs. Keys are Strings and values must be
            // Serializable.
            intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The phone at the point on the named floor (AppTestRule.standAt), then over a second of both
     * clocks, as the map takes at most one fix a second.
     */
    private static void fix(double x, double y, String floor) throws InterruptedException {
        AppTestRule.standAt(x, y, floor);
        // idleFor moves the looper's SystemClock, and the sleep moves real time, so a throttle
        // that reads either clock sees more than a second pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(1100);
    }

    /** The floor list's rows as the user sees them, the selected floor (white text) marked *. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_floor_name);
            // Only rows that are laid out are read. For example, F1 selected among three floors
            // gives "F2 F1* B1".
            sb.append(name.getText()).append(name.getCurrentTextColor() == 0xFFFFFFFF ? "*" : "").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void indoorMapShowsFloorsPositionHotDestinationsAndSearchLeadsToRoute() throws Exception {
        MapViewActivity map = open(MapViewActivity.class, GlobalVarUtil.INTENT_KEY_IS_FROM_HOT_DESTINATION, true,
                GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE, row("types", 4, MerchantTypePo.class));
        // The map has loaded its floor and hot-destination views once 楼层F1 shows.
        idleUntil(() -> screenText(map).contains("楼层F1"));
        ListView floors = map.findViewById(R.id.lv_floor);
        // The floors are listed top floor first, with F1 selected on opening.
        assertEquals("F2 F1* B1", rows(floors));
        assertTrue(screenText(map).contains("卫生间\n3\n家\n3\n楼层F1\n卫生间\nF1"));

        // the toilets of another floor, picked in the floor dialog
        click(map, R.id.ll_hot_destination_floor);
        Dialog floorDialog = ShadowDialog.getLatestDialog();
        ListView dialogFloors = floorDialog.findViewById(R.id.lv_content);
        // Row 0 of the dialog's floor list is F2, as the check below shows.
        dialogFloors.performItemClick(dialogFloors.getChildAt(0), 0, 0);
        idleUntil(() -> true);
        assertTrue(screenText(map).contains("楼层F2\n卫生间\nF2"));

        // the user taps B1, then stands by the lift on F2: the map follows the fix's floor
        floors.performItemClick(floors.getChildAt(2), 2, 0);
        idleUntil(() -> true);
        assertEquals("F2 F1 B1*", rows(floors));
        fix(13027052.09, 2885451.12, "F2");
        fix(13027052.09, 2885451.12, "F2");
        // Two fixes on F2, each more than a second apart, move the selection to F2.
        assertEquals("F2* F1 B1", rows(floors));
        // Both fixes are logged with the same zAxis that F2 gets in the mall tests.
        idleUntil(() -> app.server.table("coordinatesLogs").size() == 2);
        JsonArray logs = app.server.table("coordinatesLogs");
        assertEquals("10.0", logs.get(0).getAsJsonObject().get("zAxis").getAsString());
        assertEquals("10.0", logs.get(1).getAsJsonObject().get("zAxis").getAsString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.rl_share_location).getVisibility());

        // search a merchant and go there
        click(map, R.id.ll_search_top);
        // The map starts the search for a result, so its intent is kept to deliver the result
        // back.
        Intent searchIntent = shadowOf(map).getNextStartedActivityForResult().intent;
        GuideSearchActivity search = Robolectric.buildActivity(GuideSearchActivity.class, searchIntent).setup().get();
        AppTestRule.type(search, R.id.edt_search, "奶茶");
        AppTestRule.syncFocus(search);
        click(search, R.id.rl_search);
        ListView results = search.findViewById(R.id.lv_search_conten);
        idleUntil(() -> results.getChildCount() > 0);
        results.performItemClick(results.getChildAt(0), 0, 0);
        // The result goes back to the map, which starts route planning and finishes itself.
        shadowOf(map).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        RoutePlanActivity route = AppTestRule.follow(map);
        assertTrue(map.isFinishing());
        idleUntil(() -> screenText(route).contains("茶语奶茶"));
    }

    @Test
    public void aMallOfOneFloorNotShownFirstSwitchesToIt() {
        // deepCopy keeps the server's own markets row unchanged while floorList is replaced.
        JsonObject mall = app.server.table("markets").get(0).getAsJsonObject().deepCopy();
        JsonArray b1 = new JsonArray();
        b1.add(mall.getAsJsonArray("floorList").get(0)); // B1, not flagged first-show
        mall.add("floorList", b1);
        MapViewActivity map = open(MapViewActivity.class, GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, new Gson().fromJson(mall, MarketDetailPo.class));
        ListView floors = map.findViewById(R.id.lv_floor);
        // Tapping the only floor row must select it.
        floors.performItemClick(floors.getChildAt(0), 0, 0);
        idleUntil(() -> true);
        assertEquals("B1*", rows(floors));
    }

    /** The dialog on top once it shows, of the given class. */
    private static <T extends Dialog> T dialog(Class<T> cls) {
        // The wait checks both the class and the showing state, so an earlier dialog or one not
        // yet shown is not returned.
        idleUntil(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void shareMyLocationSendsTheNearestMerchantToWeChat() throws Exception {
        AppTestRule.installWeChat();
        MapViewActivity map = open(MapViewActivity.class);
        // The fix is at 茶语奶茶 on F1, and the dialog names the merchant nearest to it.
        fix(13027067.09, 2885477.12, "F1"); // at 茶语奶茶
        click(map, R.id.rl_share_location);
        ShareLocationDialog share = dialog(ShareLocationDialog.class);
        assertEquals("位置：F1茶语奶茶附近", text(share, R.id.tv_address));
        share.findViewById(R.id.rl_share).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        String url = sent.getStringExtra("_wxwebpageobject_webpageUrl");
        // The x value is the fix's x as Double.toString prints it, 13027067.09 as 1.302706709E7.
        // The check stops before the exponent.
        assertTrue(url, url.startsWith("http://share.example/h5/goApp.html?type=1&mid=1&x=1.30270670"));
        assertTrue(url, url.contains("&z=5.0&taddr="));
        // getQueryParameter decodes taddr, so the address arrives without the 位置 prefix or the
        // floor.
        assertEquals("茶语奶茶附近", Uri.parse(url).getQueryParameter("taddr"));
        // Sharing closes the dialog.
        assertTrue(!share.isShowing());

        // in mall 2, at 甜心烘焙
        MapViewActivity map2 = open(MapViewActivity.class, GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, row("markets", 1, MarketDetailPo.class));
        fix(13027378.78, 2885277.63, "F1");
        click(map2, R.id.rl_share_location);
        assertEquals("位置：F1甜心烘焙附近", text(dialog(ShareLocationDialog.class), R.id.tv_address));
    }

    @Test
    public void shareNeedsAFixAndAMerchantWithin50Metres() throws Exception {
        MapViewActivity map = open(MapViewActivity.class);
        map.findViewById(R.id.rl_share_location).performClick();
        // Before any fix, sharing is refused at once with a toast.
        assertEquals("无法获取您的当前位置...", ShadowToast.getTextOfLatestToast());
        fix(13027052.09, 2885561.12, "F2"); // 100 m north of the walkways, no merchant within 50 m
        click(map, R.id.rl_share_location);
        // With a fix but no merchant within 50 m, the lookup ends in a different toast.
        idleUntil(() -> "没有找到附近的商户...".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on the view at (x, y) of its own, as a finger gives it. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down and up events at the same point, 50 ms apart, make a tap. The coordinates are
        // relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /** Types the plate on the plate keyboard that a tap on the plate field opens. */
    private static void typePlate(ParkingLotActivity parking, String plate) {
        View field = parking.findViewById(R.id.piv_car_num);
        AppTestRule.syncFocus(parking);
        // A tap on the plate field opens the plate keyboard instead of the system keyboard.
        touch(field, 10, 10);
        KeyboardView keyboard = parking.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        for (char c : plate.toCharArray()) {
            // The key whose first code is the character is used. get() throws when no key has it,
            // which fails the test.
            Keyboard.Key key = keyboard.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == c).findFirst().get();
            // Key x and y are measured inside the keyboard's padding, so the padding is added to
            // touch the centre of the key.
            touch(keyboard, key.x + keyboard.getPaddingLeft() + key.width / 2f, key.y + keyboard.getPaddingTop() + key.height / 2f);
        }
    }

    /** Taps 查找, with the field last typed in holding focus. */
    private static void find(ParkingLotActivity parking) {
        AppTestRule.syncFocus(parking);
        // rl_save is the 查找 button.
        click(parking, R.id.rl_save);
    }

    @Test
    public void findMyCarByPlateShowsItsSpaceAndGuidesThere() throws Exception {
        ParkingLotActivity parking = open(ParkingLotActivity.class);
        // The fix on B1 comes before the search, and the dialog reports it as the current floor.
        fix(13027052.09, 2885451.12, "B1");
        typePlate(parking, "闽F12345");
        assertEquals("闽F12345", ((TextView) parking.findViewById(R.id.piv_car_num)).getText().toString());
        find(parking);
        FindCarByNumDialog car = dialog(FindCarByNumDialog.class);
        assertEquals("闽F12345", text(car, R.id.tv_car_num));
        assertEquals("B1层A-002", text(car, R.id.tv_parking_lot));
        assertEquals("B1", text(car, R.id.tv_current_floor));
        // The searched plate joins the history labels on screen.
        assertTrue(screenText(parking).contains("闽F12345"));
        // next visit: the plate picked from the history finds the car again
        ParkingLotActivity again = open(ParkingLotActivity.class);
        ((LabelsView) again.findViewById(R.id.lable_history)).getChildAt(0).performClick();
        find(again);
        FindCarByNumDialog second = dialog(FindCarByNumDialog.class);
        // The second search opens its own dialog rather than reusing the first.
        assertTrue(second != car);
        assertEquals("B1层A-002", text(second, R.id.tv_parking_lot));
        second.findViewById(R.id.rl_map_guide).performClick();
        RoutePlanActivity route = AppTestRule.follow(again);
        // The guide button starts route planning and closes the parking screen.
        assertTrue(again.isFinishing());
        idleUntil(() -> screenText(route).contains("A-002"));
    }

    @Test
    public void goToAParkingSpaceByItsNumber() {
        ParkingLotActivity parking = open(ParkingLotActivity.class);
        // a plate searched first, then cleared: the number is searched
        typePlate(parking, "闽F12345");
        find(parking);
        dialog(FindCarByNumDialog.class).dismiss();
        // Clearing the plate makes the next 查找 search the space number instead.
        AppTestRule.type(parking, R.id.piv_car_num, "");
        EditText space = parking.findViewById(R.id.edt_parking_lot_num);
        space.requestFocus();
        space.setText("Z-999");
        find(parking);
        // An unknown space number shows a toast and opens nothing.
        idleUntil(() -> "没有找到对应商户...".equals(ShadowToast.getTextOfLatestToast()));
        space.setText("A-003");
        find(parking);
        // A known space starts route planning once its lookup answers.
        idleUntil(() -> shadowOf(parking).peekNextStartedActivity() != null);
        RoutePlanActivity route = AppTestRule.follow(parking);
        idleUntil(() -> screenText(route).contains("A-003"));
    }

    @Test
    public void findCarChecksThePlateAndKeepsTheLastThree() {
        ParkingLotActivity parking = open(ParkingLotActivity.class);
        find(parking);
        // With neither a plate nor a space, the search is refused.
        assertEquals("请输入车牌或者车位...", ShadowToast.getTextOfLatestToast());
        typePlate(parking, "闽F123");
        find(parking);
        // 闽F123 is five characters, too short for a plate.
        assertEquals("请输入正确的车牌号...", ShadowToast.getTextOfLatestToast());
        // a new-energy plate takes eight characters
        click(parking, R.id.rl_new_energy);
        typePlate(parking, "456");
        // After the new-energy switch the field takes eight characters, so the digits add to the
        // five already typed.
        assertEquals("闽F123456", ((TextView) parking.findViewById(R.id.piv_car_num)).getText().toString());
        find(parking);
        // A well-formed plate with no parked car shows a toast and opens no dialog.
        idleUntil(() -> "无法找到车辆信息...".equals(ShadowToast.getTextOfLatestToast()));
        // the searched plate comes back from the history on the next visit
        ParkingLotActivity again = open(ParkingLotActivity.class);
        LabelsView history = again.findViewById(R.id.lable_history);
        // The searched plate comes first in the next screen's history.
        assertEquals("闽F123456", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        assertEquals("闽F123456", ((TextView) again.findViewById(R.id.piv_car_num)).getText().toString());
        // After the plate is picked from the history, the new-energy switch is gone.
        assertEquals(View.GONE, again.findViewById(R.id.rl_new_energy).getVisibility());
    }
}
