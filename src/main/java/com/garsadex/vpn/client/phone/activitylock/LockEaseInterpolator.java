/*
 * Maps animation progress to an eased value through a 24-point lookup table, linearly
 * interpolating between neighbouring entries and clamping input at or beyond 0 and 1. The x table
 * must stay ascending and as long as the y table for the search to hold.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.graphics.Path;
import android.view.animation.Interpolator;

public class LockEaseInterpolator implements Interpolator {
    /**
     * Ascending x positions from 0 to 1, each paired with the yValues entry at the same index.
     */
    private final float[] xValues = new float[] {
            0,
            0.00059814454f, 0.0024414062f, 0.0056030275f, 0.010156251f, 0.016174316f,
            0.02373047f, 0.043750003f, 0.07080078f, 0.10546875f, 0.14833984f, 0.2f,
            0.26103514f, 0.33203125f, 0.41357422f, 0.50625f, 0.5569458f, 0.6106445f,
            0.66741943f, 0.72734374f, 0.79049075f, 0.8569336f, 0.9267456f,
            1
    };

    private final float[] yValues = new float[] {
            0,
            0.0028686523f, 0.011230469f, 0.024719238f, 0.04296875f, 0.06561279f,
            0.092285156f, 0.15625f, 0.2319336f, 0.31640625f, 0.40673828f, 0.5f,
            0.5932617f, 0.68359375f, 0.7680664f, 0.84375f, 0.8773804f, 0.90771484f,
            0.9343872f, 0.95703125f, 0.97528076f, 0.98876953f, 0.99713135f,
            1
    };

    public LockEaseInterpolator(){
        buildPath(0, 0, 0.2f, 1);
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
        // Narrows the segment so that xValues[startIndex] <= input < xValues[endIndex] until the
        // indices are adjacent.
        while (endIndex - startIndex > 1) {
            int mid = (startIndex + endIndex) / 2;
            if (input < xValues[mid]) {
                endIndex = mid;
            } else {
                startIndex = mid;
            }
        }
        float xLength = xValues[endIndex] - xValues[startIndex];
        // Avoids dividing by zero when neighbouring x entries coincide.
        if (xLength == 0) {
            return yValues[startIndex];
        }

        float partX = (input - xValues[startIndex]) / xLength;
        float rangeY = yValues[endIndex] - yValues[startIndex];
        // Example: input 0.5 stops between x 0.41357 and 0.50625, partX is about 0.933, giving
        // 0.7681 + 0.933 * 0.0757, about 0.839.
        return yValues[startIndex] + partX * rangeY;
    }
}
