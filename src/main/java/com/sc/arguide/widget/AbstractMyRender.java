/*
 * Holds the state that a route renderer draws from. The route, the current segment index and the
 * distance to the next turn arrive through setters, while the two rotations are written straight
 * to their public fields. MultiArrow reads each field once per frame into a local.
 */
package com.sc.arguide.widget;

import android.opengl.GLSurfaceView;

import com.sc.arguide.bean.ARGuidePo;

import java.util.List;

/**
 * 实景导航的渲染器：路线各段、当前所在段和到下一转向点的距离由页面设置，视角随手机姿态转动。
 * 页面在主线程设置这些值，渲染在GL线程进行。
 */
public abstract class AbstractMyRender implements GLSurfaceView.Renderer {

    /**
     * Rotation about the screen's x axis in degrees: 0 with the phone lying flat, -90 held
     * upright.
     */
    public volatile float xrotate;
    /**
     * Heading of the phone in degrees, clockwise from north.
     */
    public volatile float zrotate;
    /**
     * volatile covers only the list reference: a new list must be passed in as a whole, because
     * changes made inside an existing list are not covered.
     */
    protected volatile List<ARGuidePo> arGuidePos;
    /**
     * The route segment the user is on; -1 until one is matched.
     */
    protected volatile int firstSeq = -1;
    /**
     * Metres from the user to the next turn (to the end on the last stretch).
     */
    protected volatile double firstDistance;

    public void setArGuidePos(List<ARGuidePo> arGuidePos) {
        this.arGuidePos = arGuidePos;
    }

    public void setFirstSeq(int firstSeq) {
        this.firstSeq = firstSeq;
    }

    public void setFirstDistance(double firstDistance) {
        this.firstDistance = firstDistance;
    }
}
