/*
 * Serializable record of a sequence number, a joint_prob double and an ArcGIS Point, exposed
 * through plain accessors.
 */
package com.sc.arguide.bean;

import com.esri.arcgisruntime.geometry.Point;

import java.io.Serializable;

public class DeviationPointPo implements Serializable {
    /**
     * Starts at -1 rather than Java's default 0, so an object whose seq was never set can be told
     * from one set to 0.
     */
    private int seq = -1;
    private double joint_prob;
    private Point matchPoint;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public double getJoint_prob() {
        return joint_prob;
    }

    public void setJoint_prob(double joint_prob) {
        this.joint_prob = joint_prob;
    }

    public Point getMatchPoint() {
        return matchPoint;
    }

    public void setMatchPoint(Point matchPoint) {
        this.matchPoint = matchPoint;
    }
}
