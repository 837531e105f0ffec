/*
 * Turns the angle between two route segments into turn text and an arrow image. Both methods use
 * the same normalize step and the same thresholds, so the text and the arrow always agree.
 */
package com.sc.arguide.utils;

import com.sc.arguide.R;

/**
 * 导航转向提示：由相邻两段路线的方位角之差（下一段减当前段，顺时针为正）得出转向文字和箭头图片
 */
public class GuideUtils {

    /**
     * Within this many degrees either way the walker goes straight on.
     */
    private static final double STRAIGHT_ANGLE = 20;
    /**
     * Up to this many degrees a turn is slight ("前方"), beyond SHARP_ANGLE it is sharp ("后方").
     */
    private static final double SLIGHT_ANGLE = 60;
    private static final double SHARP_ANGLE = 120;

    /**
     * @param azimuthDelta next segment's azimuth minus the current one's, in degrees
     * @return the turn words, e.g. 90 gives "右转", -30 gives "向左前方转弯", 10 gives "直行"
     */
    public static String getDirection(double azimuthDelta) {
        // Normalizing first lets a raw delta such as 350 read as -10, a slight drift left that
        // counts as straight.
        double angle = normalize(azimuthDelta);
        if (Math.abs(angle) <= STRAIGHT_ANGLE) {
            return "直行";
        }
        // A positive angle is a clockwise turn, so it is a turn to the right.
        String side = angle > 0 ? "右" : "左";
        // Each bound belongs to the band below it: exactly 20 is straight, exactly 60 is a slight
        // turn, exactly 120 is a plain turn, and 150 gives 向右后方转弯.
        if (Math.abs(angle) <= SLIGHT_ANGLE) {
            return "向" + side + "前方转弯";
        }
        if (Math.abs(angle) <= SHARP_ANGLE) {
            return side + "转";
        }
        return "向" + side + "后方转弯";
    }

    /**
     * @return the arrow drawable matching {@link #getDirection(double)}
     */
    public static int getInstructionsImage(double azimuthDelta) {
        double angle = normalize(azimuthDelta);
        // A full reversal normalizes to 180, which is positive, so it shows the right-back arrow.
        boolean right = angle > 0;
        if (Math.abs(angle) <= STRAIGHT_ANGLE) {
            return R.drawable.icon_ar_go_straight;
        }
        if (Math.abs(angle) <= SLIGHT_ANGLE) {
            return right ? R.drawable.icon_ar_turn_right_front : R.drawable.icon_ar_turn_left_front;
        }
        if (Math.abs(angle) <= SHARP_ANGLE) {
            return right ? R.drawable.icon_ar_turn_right : R.drawable.icon_ar_turn_left;
        }
        return right ? R.drawable.icon_ar_turn_right_back : R.drawable.icon_ar_turn_left_back;
    }

    /**
     * Brings an angle into (-180, 180], so 350 becomes -10 and -270 becomes 90.
     */
    private static double normalize(double angle) {
        // Java's % keeps the sign of the dividend, so -270 % 360 stays -270 and needs the second
        // branch, while 725 % 360 gives 5.
        angle = angle % 360;
        if (angle > 180) {
            angle -= 360;
        } else if (angle <= -180) {
            angle += 360;
        }
        return angle;
    }
}
