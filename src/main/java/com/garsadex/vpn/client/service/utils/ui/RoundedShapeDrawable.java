/*
 * A solid-colored ShapeDrawable with a rounded rectangle shape, set either with one radius for all
 * corners or with a radius per corner.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.graphics.drawable.ShapeDrawable;

public class RoundedShapeDrawable extends ShapeDrawable {

    public RoundedShapeDrawable(int color, int radius) {
        this(color, radius, radius, radius, radius);
    }

    public RoundedShapeDrawable(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        getPaint().setColor(color);
        setShape(RoundRectShapeFactory.createRoundRect(topLeft, topRight, bottomRight, bottomLeft));
    }
}
