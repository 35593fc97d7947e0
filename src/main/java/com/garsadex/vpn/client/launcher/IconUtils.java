package com.garsadex.vpn.client.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales icons to the launcher icon size.
 */
public class IconUtils {
	/**
	 * Returns a copy of the bitmap drawn centred into a square of the launcher icon size, or null
	 * for a null bitmap.
	 */
	public static Bitmap createIconBitmap(Bitmap icon, Context context) {
		if (icon == null) {
			return null;
		}
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		float scale = Math.min((float) size / icon.getWidth(), (float) size / icon.getHeight());
		int w = (int) (icon.getWidth() * scale);
		int h = (int) (icon.getHeight() * scale);
		int left = (size - w) / 2;
		int top = (size - h) / 2;
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(icon, null, new Rect(left, top, left + w, top + h), paint);
		return result;
	}
}
