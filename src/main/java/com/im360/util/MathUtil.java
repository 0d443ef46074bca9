package com.im360.util;

public class MathUtil {

    /**
     * Squared distance between two screen points.
     */
    public static double getDistanceSquared(float x1, float y1, float x2, float y2) {
        // The squares are summed in double with no square root, e.g. (0,0) to (3,4) gives 25.
        double dx = x2 - x1;
        double dy = y2 - y1;
        return dx * dx + dy * dy;
    }
}
