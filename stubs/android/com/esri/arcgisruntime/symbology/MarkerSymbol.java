/*
 * Stand-in for ArcGIS Runtime's MarkerSymbol, which no registry here serves: it keeps its angle,
 * angle alignment and offset.
 */
package com.esri.arcgisruntime.symbology;

public abstract class MarkerSymbol extends Symbol {

    public enum AngleAlignment {
        SCREEN,
        MAP
    }

    /** Degrees clockwise. */
    protected float angle;
    private AngleAlignment angleAlignment = AngleAlignment.SCREEN;
    private float offsetY;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAngleAlignment(AngleAlignment angleAlignment) {
        this.angleAlignment = angleAlignment;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
