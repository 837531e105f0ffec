/*
 * Turns a list of route points into per-segment guidance records and chooses the segment that
 * guidance should move to next. getARGuideList builds the list; getNextSeq then scans it from the
 * current index, stopping at a floor change or a sharp enough turn.
 */
package com.sc.arguide.utils;

import com.esri.arcgisruntime.geometry.Point;
import com.sc.arguide.bean.ARGuidePo;

import java.util.ArrayList;
import java.util.List;

public class ARServiceUtils {

    /**
     * 获取下一条导航的索引
     *
     * @param list    导航列表
     * @param currSeq 当前字段存索引
     * @return 返回下一条的索引
     */
    public static int getNextSeq(List<ARGuidePo> list, int currSeq) {
        // Azimuths are compared against the starting segment, since currSeq changes only right
        // before a break; if currSeq is already the last index, it is returned unchanged.
        for (int i = currSeq; i < list.size() - 1; i++) {
            //跳层
            if (list.get(i + 1).isChangeFloor()) {
                currSeq = i + 1;
                break;
            } else if (Double.compare(list.get(i + 1).getDistance(), 2.0) == 1 && Math.abs(DoubleUtils.sub(list.get(i + 1).getAzimuth(),
                    list.get(currSeq).getAzimuth())) > 10) {
                currSeq = i + 1;
                break;
            }
            if (i == list.size() - 2) {
                currSeq = list.size() - 1;
            }
        }
        return currSeq;
    }


    /**
     * 获取导航列表
     *
     * @param points 坐标点列表
     * @return 导航列表
     */
    public static List<ARGuidePo> getARGuideList(List<Point> points) {
        List<ARGuidePo> list = new ArrayList<>();
        // n points give n-1 records, and fewer than two points give an empty list.
        for (int pos = 0; pos < points.size() - 1; pos++) {
            ARGuidePo arGuidePo = new ARGuidePo();
            arGuidePo.setPosition(pos);
            arGuidePo.setStartPoint(points.get(pos));
            arGuidePo.setEndPoint(points.get(pos + 1));
            arGuidePo.setAzimuth(CoordinateUtil.getTwoPointAzimuth(points.get(pos), points.get(pos + 1)));
            arGuidePo.setDistance(CoordinateUtil.getTowPointDistance(points.get(pos), points.get(pos + 1)));
            if (points.get(pos).getZ() != points.get(pos + 1).getZ()) {
                //判断两个点的是否为跳层点
                arGuidePo.setChangeFloor(true);
            } else {
                arGuidePo.setChangeFloor(false);
            }
            list.add(arGuidePo);
        }
        return list;
    }

}
