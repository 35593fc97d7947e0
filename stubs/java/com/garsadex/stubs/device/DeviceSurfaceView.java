/*
 * Part of the device stand-in (see Device): the display's surfaces. Robolectric's SurfaceView holder has no surface
 * (getSurface() is null, lockCanvas() null); on a device the surface of a shown SurfaceView is valid and lockCanvas
 * gives a canvas onto its buffer, which the compositor shows in the view's place. Here each SurfaceView's buffer is a
 * bitmap of the view's size: what the app draws stays in it, and drawing the view (the shot command) draws the
 * buffer in its place.
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The view as drawn (a SurfaceView draws nothing of its own), then its buffer in its place. */
	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		reflector(SurfaceViewReflector.class, view).dispatchDraw(canvas);
		synchronized (holder) {
			if (holder.buffer != null) {
				canvas.drawBitmap(holder.buffer, 0, 0, null);
			}
		}
	}

	/** The buffer last drawn into: what the display shows in the view's place; null before the first frame. */
	public static Bitmap frame(SurfaceView surfaceView) {
		DeviceSurfaceView shadow = org.robolectric.shadow.api.Shadow.extract(surfaceView);
		synchronized (shadow.holder) {
			return shadow.holder.buffer == null ? null : shadow.holder.buffer.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** A holder whose surface is valid while the view is shown, with a bitmap buffer of the view's size. */
	private final class Holder extends FakeSurfaceHolder {
		Bitmap buffer;
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0;
			}
		};

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (!surface.isValid()) {
				return null;
			}
			synchronized (this) {
				if (buffer == null || buffer.getWidth() != view.getWidth() || buffer.getHeight() != view.getHeight()) {
					buffer = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				}
				Canvas canvas = new Canvas(buffer);
				if (dirty != null) {
					canvas.clipRect(dirty);
				}
				return canvas;
			}
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// The buffer is what the display shows.
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void dispatchDraw(Canvas canvas);
	}
}
