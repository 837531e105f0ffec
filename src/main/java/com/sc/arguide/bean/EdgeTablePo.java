/*
 * Serializable record of an edge index, a distance double, an ArcGIS Point and a joint_prob
 * double, held together with plain accessors and no validation.
 */
package com.sc.arguide.bean;

import com.esri.arcgisruntime.geometry.Point;

import java.io.Serializable;

public class EdgeTablePo implements Serializable {
    private int edgeIndex;
    private double disToedge;
    /**
     * Null until setMatchPoint is called, so readers must check before using it.
     */
    private Point matchPoint;
    /**
     * Defaults to 0.0; no range is enforced by the setter.
     */
    private double joint_prob;

    public int getEdgeIndex() {
        return edgeIndex;
    }

    public void setEdgeIndex(int edgeIndex) {
        this.edgeIndex = edgeIndex;
    }

    public double getDisToedge() {
        return disToedge;
    }

    public void setDisToedge(double disToedge) {
        this.disToedge = disToedge;
    }

    public Point getMatchPoint() {
        return matchPoint;
    }

    public void setMatchPoint(Point matchPoint) {
        this.matchPoint = matchPoint;
    }

    public double getJoint_prob() {
        return joint_prob;
    }

    public void setJoint_prob(double joint_prob) {
        this.joint_prob = joint_prob;
    }
}
