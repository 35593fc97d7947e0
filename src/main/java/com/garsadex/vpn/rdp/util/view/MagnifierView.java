/*
 * A circular magnifier lens over the remote desktop bitmap. attachSession wraps the session's
 * bitmap in a shader on an oval drawable that is twice the radius across. attachSession must run
 * before anything can be drawn. onDraw finds this view's position inside the nearest
 * RdpFrameLayout ancestor and maps that position to bitmap coordinates. It then shifts and scales
 * the shader so that the lens shows that area at twice the session scale.
 */
package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.vpn.client.rdp.session.RdpView;

public class MagnifierView extends View {
    private int radius = 0;
    /**
     * While this is null, onDraw returns without drawing.
     */
    private RdpView session = null;
    private ShapeDrawable lensDrawable = null;

    public MagnifierView(Context context) {
        super(context);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (session == null)
            return;

        int left = getLeft();
        int top = getTop();
        View parent = (View) getParent();
        // The loop adds each ancestor's offset until it reaches an RdpFrameLayout, which gives
        // this view's position in that layout's coordinates.
        while (parent != null && !(parent instanceof RdpFrameLayout)) {
            left += parent.getLeft();
            top += parent.getTop();
            parent = (View) parent.getParent();
        }

        // If no RdpFrameLayout ancestor exists, the loop ends with parent set to null and nothing
        // is drawn.
        if (parent != null) {
            final Matrix matrix = new Matrix();
            // The translation moves the bitmap point under left + radius/2 and top + radius/2 to
            // the origin, and the scale is applied after it, so the lens magnifies from that
            // point.
            matrix.postTranslate(
                    -this.session.toBitmapX(left + this.radius / 2),
                    -this.session.toBitmapY(top + this.radius / 2));
            matrix.postScale(this.session.getScale() * 2, this.session.getScale() * 2);
            lensDrawable.getPaint().getShader().setLocalMatrix(matrix);
            try
            {
                lensDrawable.draw(canvas);
            }
            catch (Exception e)
            {
                
            }
        }
    }

    /**
     * 将MagnifierView和RdpView绑定在一起
     * @param session
     * @param radius
     */
    public void attachSession(RdpView session, int radius) {
        this.session = session;
        this.radius = radius;
        final BitmapShader shader = new BitmapShader(
                session.getRdpConn().getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.lensDrawable = new ShapeDrawable(new OvalShape());

        this.lensDrawable.getPaint().setShader(shader);
        this.lensDrawable.getPaint().setFlags(Paint.FILTER_BITMAP_FLAG);
        // The bounds form a square whose side is the diameter, so the oval is a circle.
        this.lensDrawable.setBounds(0, 0, this.radius * 2, this.radius * 2);
    }
}
