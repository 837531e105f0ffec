/*
 * Stand-in for AMap's AMapNaviViewOptions (com.amap.api.navi): the options AMapNaviView's
 * stand-in applies.
 */
package com.amap.api.navi;

public class AMapNaviViewOptions {

    private boolean screenAlwaysBright;

    public boolean isScreenAlwaysBright() {
        return screenAlwaysBright;
    }

    public void setScreenAlwaysBright(boolean screenAlwaysBright) {
        this.screenAlwaysBright = screenAlwaysBright;
    }
}
