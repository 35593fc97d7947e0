/*
 * Builds a RoundRectShape from four corner radii.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.graphics.drawable.shapes.RoundRectShape;

public class RoundRectShapeFactory {

    static RoundRectShape createRoundRect(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // The eight values are x and y radius pairs per corner, clockwise from top-left; a corner
        // whose value is not positive keeps 0 and stays square. For example, (35, 35, 0, 0) rounds
        // only the top corners.
        float[] outerRadii = new float[8];
        if (topLeft > 0) {
            outerRadii[0] = topLeft;
            outerRadii[1] = topLeft;
        }
        if (topRight > 0) {
            outerRadii[2] = topRight;
            outerRadii[3] = topRight;
        }
        if (bottomRight > 0) {
            outerRadii[4] = bottomRight;
            outerRadii[5] = bottomRight;
        }
        if (bottomLeft > 0) {
            outerRadii[6] = bottomLeft;
            outerRadii[7] = bottomLeft;
        }

        // No inset rectangle or inner radii, so the shape is filled solid.
        return new RoundRectShape(outerRadii, null, null);
    }
}
