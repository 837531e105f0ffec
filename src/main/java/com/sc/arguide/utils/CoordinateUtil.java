/*
 * Coordinate helpers for guidance: they project WGS84 degrees to Web Mercator, convert bd09 values
 * through gcj02 to WGS84, and measure geodesic distance and azimuth with the ArcGIS
 * GeometryEngine. getTwoPointAzimuth projects non-Web-Mercator inputs before measuring, and
 * gcj02towgs84 relies on outOfChina, transformLat, transformLon and the ellipsoid fields a and ee.
 * getQuaternionFromVector stands apart and packs a rotation vector as [w, x, y, z].
 */
package com.sc.arguide.utils;

import com.esri.arcgisruntime.geometry.AngularUnit;
import com.esri.arcgisruntime.geometry.AngularUnitId;
import com.esri.arcgisruntime.geometry.GeodeticCurveType;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import java.math.BigDecimal;

/**
 * 坐标系相互转化 Tools
 */
public class CoordinateUtil {
    /**
     * 长半轴
     */
    public static double a = 6378245;
    /**
     * 偏心率平方
     */
    public static double ee = 0.00669342162296594323;

    /**
     * Alias used by bd09togcj02 and the transform functions; the Mercator methods use Math.PI
     * directly.
     */
    public static double pi = Math.PI;

    /**
     * WGS84转弧度墨卡托
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @return 弧度墨卡托对象
     */
    public static Point wgs84ToWebMercator(double latitude, double longitude) {
        // Argument order is latitude then longitude. Latitude 0 gives tan(pi/4)=1 and so y=0;
        // longitude 180 gives x=20037508.342789; y grows without bound as latitude nears 90.
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI / 180) * 20037508.34789 / 180d;
        double x = longitude * 20037508.342789 / 180d;
        return new Point(x, y, SpatialReferences.getWebMercator());
    }

    /**
     * WGS84转弧度墨卡托
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @return 弧度墨卡托对象
     */
    public static Point wgs84ToWebMercatorHaveZ(double latitude, double longitude, int zAxis) {
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI / 180) * 20037508.34789 / 180d;
        double x = longitude * 20037508.342789 / 180d;
        return new Point(x, y, Double.valueOf(zAxis), SpatialReferences.getWebMercator());
    }

    /**
     * 返回两个点的距离(米)
     *
     * @param p0 点0
     * @param p1 点1
     * @return 返回两个点的距离(米), 保留小数点一位
     */
    public static double getTowPointDistance(Point p0, Point p1) {
        // Geodesic length in meters, rounded half up to one decimal, e.g. 12.34 to 12.3 and 7.06
        // to 7.1.
        double distance = GeometryEngine.distanceGeodetic(p0, p1, new LinearUnit(LinearUnitId.METERS), new AngularUnit(AngularUnitId.DEGREES),
                GeodeticCurveType.GEODESIC).getDistance();
        BigDecimal bg = new BigDecimal(distance);
        return bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 百度api获取到的数据转出WGS84
     *
     * @param lng 经度
     * @param lat 维度
     * @return wgs84坐标点
     * <p>
     * {@link #bd09togcj02(double, double) x--lng,y--lat}
     */
    public static double[] bd09towgs84(double lng, double lat) {
        double[] tltudes = bd09togcj02(lng, lat);
        return gcj02towgs84(tltudes[0], tltudes[1]);
    }

    /**
     * 火星坐标系转出WGS84
     *
     * @param lng 经度
     * @param lat 维度
     * @return wgs84
     */
    public static double[] gcj02towgs84(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        } else {
            double dlat = transformLat(lng - 105.0, lat - 35.0);
            double dlng = transformLon(lng - 105.0, lat - 35.0);
            // The offsets are turned into degrees with the ellipsoid radii at this latitude:
            // a(1-ee)/W^3 north-south and a/W times cos(latitude) east-west, where W is sqrtmagic.
            double radlat = lat / 180.0 * Math.PI;
            double magic = Math.sin(radlat);
            magic = 1 - ee * magic * magic;
            double sqrtmagic = Math.sqrt(magic);
            dlat = (dlat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * Math.PI);
            dlng = (dlng * 180.0) / (a / sqrtmagic * Math.cos(radlat) * Math.PI);
            double mglat = lat + dlat;
            double mglng = lng + dlng;
            // lng*2 - mglng equals lng - dlng, so the forward offset, evaluated at the input
            // point, is subtracted once.
            return new double[]{lng * 2 - mglng, lat * 2 - mglat};
        }
    }

    /**
     * 百度地图坐标转义火星坐标系
     *
     * @param lng 经度
     * @param lat 维度
     * @return 火星坐标系
     */
    public static double[] bd09togcj02(double lng, double lat) {
        // Removes a fixed shift, then adjusts the polar radius and angle of the shifted point by
        // small sine and cosine terms before converting back; the result is {longitude, latitude}.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lng, gg_lat};
    }

    /**
     * 获取两点之间的方位角
     *
     * @param p0 点0
     * @param p1 点1
     * @return 方位角度数
     */
    public static long getTwoPointAzimuth(Point p0, Point p1) {
        // Any point not in WKID 3857 is taken as WGS84, with X as longitude and Y as latitude, and
        // projected before measuring.
        p0 = p0.getSpatialReference().getWkid() == 3857 ? p0 : wgs84ToWebMercator(p0.getY(), p0.getX());
        p1 = p1.getSpatialReference().getWkid() == 3857 ? p1 : wgs84ToWebMercator(p1.getY(), p1.getX());
        double azimuth = GeometryEngine.distanceGeodetic(p0, p1, new LinearUnit(LinearUnitId.METERS), new AngularUnit(AngularUnitId.DEGREES),
                GeodeticCurveType.GEODESIC).getAzimuth1();
        // azimuth1 is the direction from p0 toward p1 in degrees; Math.round gives the nearest
        // whole degree, so 89.5 becomes 90.
        return Math.round(azimuth);
    }

    /**
     * 将方向旋转向量转换为四元数
     *
     * @param Q      用于存放结果的四元数数组
     * @param vector 矢量数组(旋转矢量x，y，z，旋转角度 取值范围：[0,2π])
     */
    public static void getQuaternionFromVector(double[] Q, float[] vector) {
        // Q must hold at least four values and vector at least three. A fourth vector value is
        // used directly as w; otherwise w is rebuilt as sqrt(1-x²-y²-z²), set to 0 when that is
        // negative.
        if (vector.length >= 4) {
            Q[0] = vector[3];
        } else {
            Q[0] = 1 - vector[0] * vector[0] - vector[1] * vector[1] - vector[2] * vector[2];
            Q[0] = Q[0] > 0 ? (float) Math.sqrt(Q[0]) : 0;
        }
        Q[1] = vector[0];
        Q[2] = vector[1];
        Q[3] = vector[2];
    }

    // Check the coord out of China
    public static boolean outOfChina(double lng, double lat) {
        // A point exactly on one of these bounds counts as inside.
        return (lng < 72.004 || lng > 137.8347) || (lat < 0.8293 || lat > 55.8271);
    }

    /**
     * Arguments are offsets from the fixed origin that gcj02towgs84 subtracts; gcj02towgs84 later
     * scales the result into degrees of latitude.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat with its own coefficients.
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
