/*
 * Maps animation progress to an eased value by linear interpolation between 24 paired table
 * points, clamping input at or beyond 0 and 1. Both arrays must keep the same length, with xValues
 * ascending, for the search below to work.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.graphics.Path;
import android.view.animation.Interpolator;

public class LockCurveInterpolator implements Interpolator {
    /**
     * Ascending x positions from 0 to 1; index i pairs with yValues[i].
     */
    private final float[] xValues = new float[] {
            0,
            0.035791017f, 0.068359375f, 0.09799805f, 0.125f, 0.1496582f,
            0.17226563f, 0.2125f, 0.24804688f, 0.28125f, 0.35000002f,
            0.39023438f, 0.4375f, 0.49414062f, 0.52670896f, 0.5625f,
            0.60180664f, 0.6449219f, 0.6921387f, 0.74375f, 0.8000488f,
            0.8613281f, 0.9278809f,
            1f
    };

    private final float[] yValues = new float[] {
            0,
            0.0028686523f, 0.011230469f, 0.024719238f, 0.04296875f, 0.06561279f,
            0.092285156f, 0.15625f, 0.2319336f, 0.31640625f, 0.5f, 0.5932617f,
            0.68359375f, 0.7680664f, 0.80718994f, 0.84375f, 0.8773804f,
            0.90771484f, 0.9343872f, 0.95703125f, 0.97528076f, 0.98876953f,
            0.99713135f,
            1f
    };

    public LockCurveInterpolator(){
        buildPath(0.4f, 0, 0.2f, 1);
    }

    private void buildPath(float c1x, float c1y, float c2x, float c2y){
        Path path = new Path();
        path.moveTo(0,0);
        path.cubicTo(c1x,c1y, c2x, c2y, 1, 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0) {
            return 0f;
        } else if (input >= 1f) {
            return 1f;
        }
        // Binary search for the table segment containing input, then interpolate linearly.
        int startIndex = 0;
        int endIndex = xValues.length - 1;
        // Keeps xValues[startIndex] <= input < xValues[endIndex] until the two indices are
        // neighbours.
        while (endIndex - startIndex > 1) {
            int mid = (startIndex + endIndex) / 2;
            if (input < xValues[mid]) {
                endIndex = mid;
            } else {
                startIndex = mid;
            }
        }
        float xLength = xValues[endIndex] - xValues[startIndex];
        // Guards against division by zero if two neighbouring x entries are equal.
        if (xLength == 0) {
            return yValues[startIndex];
        }

        float partX = (input - xValues[startIndex]) / xLength;
        float rangeY = yValues[endIndex] - yValues[startIndex];
        // Example: input 0.3 stops between x 0.28125 and 0.35, partX is about 0.273, giving 0.3164
        // + 0.273 * 0.1836, about 0.366.
        return yValues[startIndex] + partX * rangeY;
    }
}
