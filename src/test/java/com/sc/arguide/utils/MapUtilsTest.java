/*
 * Checks the app's map helpers against hand-worked geometry: CoordinateUtil's distance, bearing
 * and datum conversion, ARServiceUtils splitting a routed polyline into guide segments,
 * MapMatchingUtils snapping a location onto a route or reporting it off route, and
 * DataConversionUtils joining merchants to floor plans. Points are built either from degrees
 * through CoordinateUtil or directly in Web Mercator metres, so every expected distance can be
 * worked by hand. Each test stands alone; the only shared piece is the webMercator helper, and
 * Robolectric supplies the Application context that MapMatchingUtils is built with.
 */
package com.sc.arguide.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.google.gson.Gson;
import com.sc.arguide.bean.ARGuidePo;
import com.sc.arguide.bean.DeviationPointPo;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MerchantPo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    /**
     * Builds a point in Web Mercator, the reference all route points in the matching test share,
     * so x and y are metres and z tells floors apart (0 and 5 here).
     */
    private static Point webMercator(double x, double y, double z) {
        return new Point(x, y, z, SpatialReferences.getWebMercator());
    }

    @Test
    public void coordinateUtilGivesMetresAndBearingBetweenWebMercatorPoints() {
        Point origin = CoordinateUtil.wgs84ToWebMercator(0, 0);
        // One degree of longitude on the equator is about 111.2 km, due east.
        Point east = CoordinateUtil.wgs84ToWebMercator(0, 1);
        // The 200 m tolerance covers the choice of Earth model: one degree of longitude is about
        // 111,195 m on a 6,371 km sphere and about 111,320 m on the WGS84 equator, and both are
        // within it.
        assertEquals(111_200, CoordinateUtil.getTowPointDistance(origin, east), 200);
        assertEquals(90, CoordinateUtil.getTwoPointAzimuth(origin, east));
        // South-west, on the negative side of north.
        Point southWest = CoordinateUtil.wgs84ToWebMercator(-0.001, -0.001);
        // Bearings are expected in degrees clockwise from north, with western ones negative, so a
        // diagonal step to the south-west is -135 rather than 225.
        assertEquals(-135, CoordinateUtil.getTwoPointAzimuth(origin, southWest));
        // The same point twice must give exactly 0, with no tolerance at all.
        assertEquals(0, CoordinateUtil.getTowPointDistance(origin, origin), 0);
        // BD-09 to GCJ-02 (Beijing)
        double[] gcj = CoordinateUtil.bd09togcj02(116.404, 39.915);
        // Arguments and results are longitude first; a tolerance of 1e-6 degrees is about 0.1 m on
        // the ground.
        assertEquals(116.397627, gcj[0], 1e-6);
        assertEquals(39.908657, gcj[1], 1e-6);
    }

    @Test
    public void arServiceUtilsSplitsARouteWithAFloorChangeIntoGuideSegments() {
        // Latitude comes first, then longitude, then height: the route runs 0.0003 degrees east to
        // the lift, rises by 5 in place, then runs 0.0002 degrees north.
        Point start = CoordinateUtil.wgs84ToWebMercatorHaveZ(25.0, 117.0, 0);
        Point lift = CoordinateUtil.wgs84ToWebMercatorHaveZ(25.0, 117.0003, 0);
        Point liftUpstairs = CoordinateUtil.wgs84ToWebMercatorHaveZ(25.0, 117.0003, 5);
        Point end = CoordinateUtil.wgs84ToWebMercatorHaveZ(25.0002, 117.0003, 5);

        // Four points give three segments, one for each consecutive pair, the vertical one
        // included.
        List<ARGuidePo> guide = ARServiceUtils.getARGuideList(Arrays.asList(start, lift, liftUpstairs, end));

        assertEquals(3, guide.size());
        // 0.0003 degrees of longitude at latitude 25 is 33.4 m times cos 25, about 30.2 m, so
        // ground metres are expected here, not the 33.4 m of raw Mercator x.
        assertEquals(30.2, guide.get(0).getDistance(), 0.2);
        assertEquals(90, guide.get(0).getAzimuth(), 0);
        assertFalse(guide.get(0).isChangeFloor());
        // The lift segment has no horizontal length; only its change of height marks it as a floor
        // change.
        assertEquals(0, guide.get(1).getDistance(), 0);
        assertTrue(guide.get(1).isChangeFloor());
        // 0.0002 degrees of latitude is about 22.2 m, due north, which is why the azimuth is 0.
        assertEquals(22.2, guide.get(2).getDistance(), 0.2);
        assertEquals(0, guide.get(2).getAzimuth(), 0);
        assertFalse(guide.get(2).isChangeFloor());
        // From the first segment the next guide point is the floor change.
        assertEquals(1, ARServiceUtils.getNextSeq(guide, 0));
    }

    @Test
    public void mapMatchingUtilsSnapsPointsOntoTheRouteAndReportsLeavingIt() {
        // Web Mercator metres, so the route is an L shape: 20 m east, then 20 m north.
        double x = 13026170, y = 2886210;
        MapMatchingUtils matching = new MapMatchingUtils(Arrays.asList(webMercator(x, y, 0),
                webMercator(x + 20, y, 0), webMercator(x + 20, y + 20, 0)), RuntimeEnvironment.getApplication());

        // 3 m north of the first edge; its foot on that edge is (x+8, y), and seq gives the index
        // of the edge the point snapped to.
        DeviationPointPo beside = matching.createEdgeTable(webMercator(x + 8, y + 3, 0));
        assertEquals(0, beside.getSeq());
        assertEquals(x + 8, beside.getMatchPoint().getX(), 1e-6);
        assertEquals(y, beside.getMatchPoint().getY(), 1e-6);

        // 2 m east of the second edge, against about 10.2 m to the nearest end of the first edge,
        // so it snaps to edge 1 at (x+20, y+10).
        DeviationPointPo afterTurn = matching.createEdgeTable(webMercator(x + 22, y + 10, 0));
        assertEquals(1, afterTurn.getSeq());
        assertEquals(x + 20, afterTurn.getMatchPoint().getX(), 1e-6);
        assertEquals(y + 10, afterTurn.getMatchPoint().getY(), 1e-6);

        // 12 m away, or on another floor: off the route, the location comes back as it is.
        Point away = webMercator(x + 8, y + 12, 0);
        // Both edges are exactly 12 m away, so for this test to pass the matching tolerance must
        // be above the 3 m accepted earlier and no more than 12 m.
        DeviationPointPo off = matching.createEdgeTable(away);
        assertEquals(-1, off.getSeq());
        // assertSame demands the very Point that was passed in, not an equal copy of it.
        assertSame(away, off.getMatchPoint());
        // Same x and y as the first snapped point but z 5, so the height alone takes it off the
        // route.
        assertEquals(-1, matching.createEdgeTable(webMercator(x + 8, y + 3, 5)).getSeq());
    }

    @Test
    public void dataConversionUtilsJoinsMerchantsToTheirFloors() {
        Gson gson = new Gson();
        // Gson fills the beans by field name, so these JSON keys have to match the fields of
        // FloorPlanPo and MerchantPo.
        List<FloorPlanPo> floors = Arrays.asList(gson.fromJson(
                "[{\"id\":1,\"floorName\":\"F1\"},{\"id\":2,\"floorName\":\"F2\"}]", FloorPlanPo[].class));
        // Merchant 11 points at floor 9, which is not among the floors; only Tea sets xAxis, so
        // only its xAxis is checked.
        List<MerchantPo> merchants = Arrays.asList(gson.fromJson("[{\"id\":10,\"name\":\"Tea\",\"floorId\":2,"
                + "\"xAxis\":13026170.5},{\"id\":11,\"name\":\"Gone\",\"floorId\":9},"
                + "{\"id\":12,\"name\":\"Books\",\"floorId\":1}]", MerchantPo[].class));

        List<GuideSearchResultPo> rows = DataConversionUtils.merchantListAddFloor(merchants, floors);

        // The merchant whose floor is unknown is left out.
        assertEquals(2, rows.size());
        // Rows keep the merchants' input order, minus the dropped one, so Tea comes before Books.
        assertEquals("Tea", rows.get(0).getName());
        // The floor is found by matching the merchant's floorId against each floor's id, and the
        // whole FloorPlanPo is attached.
        assertEquals("F2", rows.get(0).getFloor().getFloorName());
        // The position passes through the join unchanged, with zero tolerance.
        assertEquals(13026170.5, rows.get(0).getxAxis(), 0);
        assertEquals("Books", rows.get(1).getName());
        assertEquals("F1", rows.get(1).getFloor().getFloorName());
    }
}
