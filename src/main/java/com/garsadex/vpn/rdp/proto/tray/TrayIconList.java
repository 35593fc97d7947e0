/*
 * Keeps up to 20 tray icons keyed by the hwnd and nid pair, and makes every change while
 * synchronized on the list itself. Adding, removing and per-pid removal recycle the bitmaps of
 * dropped entries and then ask the connection to redraw through refreshTray. Removing the last
 * icons by pid in display mode 5 or higher also dispatches message 61441 on the write channel.
 */
package com.garsadex.vpn.rdp.proto.tray;

import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 托盘，TrayIcon list.
 */
public final class TrayIconList extends ArrayList<TrayIcon> {
	/**
	 * Removes and recycles every icon without requesting a tray refresh.
	 */
	public void disposeAll() {
		synchronized (this) {
			// 遍历
			Iterator<TrayIcon> it = this.iterator();
			while (it.hasNext()) {
				TrayIcon trayIcon = it.next();
				it.remove();
				trayIcon.recycle();
			}
		}
	}

	public void addIcon(RdpConn rdpConn, int hwnd, int pid, int nid, int callback, byte[] bm) {
		synchronized (this) {
			TrayIcon trayIcon = findIcon(hwnd, nid);
			if (trayIcon == null) {
				// At 20 entries, new icons are only logged and dropped; an icon already present is
				// updated in place.
				if (this.size() < 20) {
					this.add(new TrayIcon(hwnd, pid, nid, callback, bm));
				} else {
					Log.logDebug("RappTray", String.format("Maximum %d tray icons are supported, discarded the rest.",
							20));
				}
			} else {
				trayIcon.setIcon(bm); // 已经存在，UPDATE
			}
		}
		// Runs outside the lock, even when the icon was dropped at the limit.
		refreshTray(rdpConn);
	}

	public void removeIcon(RdpConn rdpConn, int hwnd, int nid) {
		synchronized (this) {
			TrayIcon trayIcon = findIcon(hwnd, nid);
			if (trayIcon != null) {
				this.remove(trayIcon);
				trayIcon.recycle();
				refreshTray(rdpConn);
			}
		}
	}

	/**
	 * 根据 pid 删除 tray icons
	 * 
	 * @param pid
	 * @return (boolean) if something has been removed.
	 */
	public boolean removeIconsByPid(RdpConn rdpConn, int pid) {
		boolean removed = false;

		synchronized (this) {
			Iterator<TrayIcon> it = this.iterator();
			while (it.hasNext()) {
				TrayIcon ti = it.next();
				if (ti.getPid() == pid) {
					it.remove();
					ti.recycle();
					removed = true;
				}
			}
		}

		if (removed) {
			refreshTray(rdpConn);

			// 托盘都空了，这个进程也可以退了
			if (rdpConn.csService.getDisplayMode() >= 5
					&& this.size() == 0) {
				rdpConn.comWriteVChannel.dispatchMessage(61441, (Bundle) null);
			}
		}

		return removed;
	}

	/**
	 * Not synchronized itself; each caller holds the list lock.
	 */
	private TrayIcon findIcon(int hwnd, int nid) {
		Iterator<TrayIcon> it = this.iterator();
		while (it.hasNext()) {
			TrayIcon ti = (TrayIcon) it.next();
			if (ti.getHwnd() == hwnd && ti.getNid() == nid) {
				return ti;
			}
		}
		return null;
	}

	private void refreshTray(RdpConn rdpConn) {
		if (rdpConn.options.rcType == 2
				|| rdpConn.options.rcType == 5) {
			// ask the connection to handle the tray change shortly.
			if (rdpConn.getHandler() != null && !rdpConn.getHandler().hasMessages(21)) {
				rdpConn.getHandler().sendEmptyMessageDelayed(21, 100);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		synchronized (TrayIconList.this) {
			sb.append("numder of icons is " + this.size() + "\n");
			Iterator<TrayIcon> it = this.iterator();
			while (it.hasNext()) {
				sb.append(it.next().toString() + "\n");
			}
		}
		return sb.toString();
	}
}
