/*
 * A two-state background of rounded rectangles with the same corners: one color while pressed and
 * another otherwise.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

public class RoundedStateDrawable extends StateListDrawable {

    public RoundedStateDrawable(int normalColor, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // Uses a fixed light gray as the press color when none is given.
        addStateDrawables(normalColor, 0xFFEAEAEA, topLeft, topRight, bottomRight, bottomLeft);
    }

    public RoundedStateDrawable(int normalColor, int pressColor, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        addStateDrawables(normalColor, pressColor, topLeft, topRight, bottomRight, bottomLeft);
    }

    private void addStateDrawables(int normalColor, int pressColor, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        ShapeDrawable pressed = new ShapeDrawable(RoundRectShapeFactory.createRoundRect(topLeft, topRight, bottomRight, bottomLeft));
        pressed.getPaint().setColor(pressColor);

        ShapeDrawable normal = new ShapeDrawable(RoundRectShapeFactory.createRoundRect(topLeft, topRight, bottomRight, bottomLeft));
        normal.getPaint().setColor(normalColor);

        // StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the not-pressed one.
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{-android.R.attr.state_pressed}, normal);
    }

}
