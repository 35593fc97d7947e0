/*
 * Holds the hwnd, pid, nid and callback values of one tray entry, together with its icon, which is
 * decoded from image bytes and scaled to 16 by 16 pixels.
 */
package com.garsadex.vpn.rdp.proto.tray;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class TrayIcon {
	private int hwnd = -1;
	private int pid = -1;
	private int nid = -1;
	private int callback = -1;
	private Bitmap bitmap = null;
	
	public TrayIcon(int hwnd, int pid, int nid, int callback, byte[] icon) {
		this.hwnd = hwnd;
		this.pid = pid;
		this.nid = nid;
		this.callback = callback;
		
		this.setIcon(icon);
	}
	
	public int getHwnd() {
		return hwnd;
	}

	public int getPid() {
		return pid;
	}

	public int getNid() {
		return nid;
	}

	public int getCallback() {
		return callback;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	// Releases the icon bitmap.
	public void recycle() {
		// The field keeps its reference after recycling, so getBitmap then returns a recycled
		// bitmap.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
	
	public void setIcon(byte[] icon) {
		if (icon != null) {
			Bitmap tmpBmp = null;
			Bitmap bmp = null;
			try {
				// A null decode result makes createScaledBitmap throw; the catch logs it and the
				// previous bitmap is kept.
				tmpBmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				bmp = Bitmap.createScaledBitmap(tmpBmp, 
						16,
						16,
						true);
				
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = bmp;
				
			} catch (Exception e) {
				Log.logErrorThrowable("RappTrayItem", "Exception:", e);
			} finally {
				// createScaledBitmap may return its source when the size already matches, so the
				// source is recycled only when it differs.
				if (tmpBmp != null && tmpBmp != bmp) {
					tmpBmp.recycle();
				}
			}
		}
	}
	
	@Override
	public String toString() {
		String result = "";
		result += "hwnd = " + hwnd + ", ";
		result += "pid = " + pid + ", ";
		result += "nid = " + nid + ", ";
		result += "callback = " + callback + ", ";
		result += "bmp = " + bitmap;
		result += ", " + super.toString();
		return result;
	}
	
}
