/*
 * Backs a list of remote programs with one inflated row per entry, showing icon, label and a
 * status taken from each item's position field. Built rows are cached in viewsByProgram. This lets
 * updateProgramStatus and updateProgramState, called with a session and a message type, patch an
 * existing row's title, icon or status in place. Changes to which programs exist reload the map
 * from RdpManager.getSessionInfos and set needsRefresh, so the next getView drops every cached
 * row. Clicking a row's delete image either closes the program's session or sends app option
 * 61474, depending on display mode and the session's rcType.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.ProgramListActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.rdp.session.RefreshableItem;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpProgram;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ProgramListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context = null;
	/**
	 * Row order is the map's iteration order, because getView converts values() to an array and
	 * indexes it by position.
	 */
	private Map<Long, RefreshableItem> programs = null;
	/**
	 * Last row built for each item. As a TreeMap without a comparator, it needs RefreshableItem to
	 * be comparable, and items that compare equal share one entry.
	 */
	private Map<RefreshableItem, View> viewsByProgram = null;
	/**
	 * Set whenever programs is replaced. The cache is cleared lazily on the next getView, so
	 * update calls arriving before the redraw still find the old rows.
	 */
	private boolean needsRefresh = false;

	public ProgramListAdapter(Context context, Map<Long, RefreshableItem> items) {
		this.context = context;
		programs = items;
		viewsByProgram = new TreeMap<RefreshableItem, View>();
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (needsRefresh) {
			viewsByProgram.clear();
			needsRefresh = false;
		}

		if (position < 0 && position >= programs.size())
			return convertView;

		// prepare program data
		RefreshableItem program = (RefreshableItem) programs.values().toArray()[position];

		// prepare view
		convertView = LayoutInflater.from(context).inflate(R.layout.rdp_apps_list_item, parent, false);
		// A new row is inflated on every call and convertView is not reused, so each item's cache
		// entry points at its latest row.
		convertView.setTag(program);

		// set icon
		((ImageView) convertView.findViewById(R.id.RdpAppsIcon)).setImageDrawable(program.icon);

		// set title
		((TextView) convertView.findViewById(R.id.TitleTextView)).setText(program.label);

		// set status
		updateStatus(convertView, program);

		// Items in status 2 or 5 schedule a refresh with this adapter as target. Every other
		// status passes false with no target.
		if (program.position == 2 || program.position == 5)
			program.scheduleRefresh(true, this);
		else
			program.scheduleRefresh(false, null);

		// put into views
		viewsByProgram.put(program, convertView);

		// return our view
		return convertView;
	}

	/**
	 * Looks up a status index in the rdp_record_status array, falling back to entry 0 at or past
	 * its length. For example, with a 9-entry array, status 12 shows entry 0.
	 */
	private String getStatusText(int status) {
		String[] statusStrings = context.getResources().getStringArray(R.array.rdp_record_status);
		if (status >= statusStrings.length)
			status = 0;
		return statusStrings[status];
	}

	/**
	 * Text colour per status index, read like the strings: 3 is green, 2 gray, and 4, 5, 7, 8 red.
	 * Indexes past the end fall back to entry 0.
	 */
	private static final int[] statusColors = { Color.BLACK, Color.BLACK, Color.GRAY, Color.GREEN, Color.RED,
			Color.RED, Color.BLACK, Color.RED, Color.RED };

	@Override
	public void onClick(View v) {
		// The tag is the item that updateStatus stored on the delete image.
		RefreshableItem prg = (RefreshableItem) v.getTag();
		// The status becomes 2 before the session lookup, so it stays 2 even if the lookup fails.
		// The item's endTime is the id given to getSessionById.
		prg.position = 2;
		RdpSession session = RdpManager.getInstance().getSessionById(prg.endTime);
		if (session == null) {
			Log.logError("ProgramListAdapter", "do not exist session, id is:" + prg.endTime);
			return;
		}

		int level = RdpManager.getInstance().getDisplayMode();
		int type = session.getOptions().rcType;
		// Display mode below 4, or rcType 1, 3 or 4, closes the session through closeProgram.
		// Otherwise app option 61474 is sent with lastUsedTime and the row is redrawn in status 2.
		if (level < 4 || type == 1 || type == 3 || type == 4) {
			closeProgram(session, prg);
			return;
		}

		session.getConnector().sendAppOption(61474, prg.lastUsedTime);
		// The image's parent is passed as the row. updateStatus finds both DelImageView and
		// StatusTextView under it by id, so both must sit inside that parent.
		updateStatus((View) v.getParent(), prg);
	}

	/**
	 * @brief 更新列表中属于该session的RemoteApp程序的状态
	 * 
	 * @param session
	 *            当前所属session
	 */
	public void updateProgramStatus(RdpSession session, int msgType) {
		// Only cached rows whose endTime equals the session's startTime and whose startTime is
		// non-zero are touched. closeProgram zeroes startTime.
		if (session == null)
			return;

		Iterator<RefreshableItem> it = viewsByProgram.keySet().iterator();
		while (it.hasNext()) {
			RefreshableItem program = (RefreshableItem) it.next();
			if (program.endTime == session.startTime && program.startTime != 0) {

				// This message closes the first matching item's session and stops. closeProgram
				// has already replaced programs and marked the cache for clearing.
				if(msgType == 1073741825){
					closeProgram(session, program);
					break;
				}
				View v = (View) viewsByProgram.get(program);

				// Status is chosen by bits. 0x10000000 copies the live RdpProgram state, or 1 if
				// it is gone from rdpProgramMap; else 0x20000000 gives 8; else 7. For example,
				// 0x30000000 takes the first branch.
				if ((msgType & 0x10000000) != 0) {
					RdpProgram prog = null;
					// rdpProgramMap is read only under its own lock, as in updateProgramState and
					// isSessionIdle.
					synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
						prog = (RdpProgram) session.getConnector().getRdpConn().rdpProgramMap
								.get(program.lastUsedTime);
					}

					if (prog == null)
						program.position = 1;
					else
						program.position = prog.state;
				} else if ((msgType & 0x20000000) != 0)
					program.position = 8;
				else
					program.position = 7;

				updateStatus(v, program);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * @brief 更新列表中指定RemoteApp程序的信息
	 * 
	 * @param session
	 *            当前所属session
	 * @param progId
	 *            RemoteApp程序 ID
	 */
	public void updateProgramState(RdpSession session, long progId, int msgType) {
		// Types 1 and 6 reload the whole list. Other types patch only rows in this session whose
		// lastUsedTime equals progId, skipping items whose startTime is 0.
		if (session == null)
			return;

		if (msgType == 1 || msgType == 6) {
			if (context instanceof RdpViewActivity)
				((RdpViewActivity) context).unregisterOomBroadcasts().refreshPnText();
			// Replacing programs changes getCount at once, while old rows stay cached until
			// getView sees needsRefresh.
			programs = RdpManager.getInstance().getSessionInfos(false);
			needsRefresh = true;
		} else {
			Iterator<RefreshableItem> it = viewsByProgram.keySet().iterator();
			while (it.hasNext()) {
				RefreshableItem program = (RefreshableItem) it.next();
				if (session.startTime != program.endTime || program.lastUsedTime != progId
						|| program.startTime == 0)
					continue;

				View v = (View) viewsByProgram.get(program);
				switch (msgType) {
				// Types 3, 4 and 5 copy the title, icon or state from the live RdpProgram. If
				// progId is absent from rdpProgramMap, the row is left as it was.
				case 3:

					RdpProgram prog = null;
					synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
						prog = (RdpProgram) session.getConnector().getRdpConn().rdpProgramMap.get(progId);
					}

					if (prog != null) {
						program.label = prog.title;
						updateTitle(v, program);
					}
					break;
				case 4:
					prog = null;
					synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
						prog = (RdpProgram) session.getConnector().getRdpConn().rdpProgramMap.get(progId);
					}

					if (prog != null) {
						program.icon = prog.icon;
						updateIcon(v, program);
					}
					break;
				case 5:
					prog = null;
					synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
						prog = (RdpProgram) session.getConnector().getRdpConn().rdpProgramMap.get(progId);
					}

					if (prog != null) {
						program.position = prog.state;
						updateErrorState(v, program);
					}
					break;
				// When the session has no visible titled programs and no tray entries, it is
				// closed. Otherwise the list is reloaded as for types 1 and 6.
				case 2:
					if (isSessionIdle(session))
						closeProgram(session, program);
					else {
						if (context instanceof RdpViewActivity)
							((RdpViewActivity) context).unregisterOomBroadcasts().refreshPnText();
						programs = RdpManager.getInstance().getSessionInfos(false);
						needsRefresh = true;
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Counts programs that are neither hidden nor untitled under the map's lock, then reads the
	 * tray count outside it. The session counts as idle only when both counts are zero.
	 */
	private boolean isSessionIdle(RdpSession session) {
		int programNum = 0;
		int trayNum = 0;
		synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
			Iterator<RdpProgram> iterator = session.getConnector().getRdpConn().rdpProgramMap.values()
					.iterator();

			while (iterator.hasNext()) {
				RdpProgram prog = (RdpProgram) iterator.next();
				if (!prog.hidden && prog.title.length() != 0)
					programNum += 1;
			}
		}

		trayNum = session.getConnector().getRdpConn().getTrayCount();

		return (programNum == 0 && trayNum == 0);
	}

	private void updateIcon(View v, RefreshableItem program) {
		// set icon
		ImageView icon = (ImageView) v.findViewById(R.id.RdpAppsIcon);
		icon.setImageDrawable(program.icon);
	}

	private void updateTitle(View v, RefreshableItem program) {
		// set title
		TextView title = (TextView) v.findViewById(R.id.TitleTextView);
		title.setText(program.label);
	}

	private void updateErrorState(View v, RefreshableItem program) {
		// Status 2 is logged as an error, then redrawn like any other status.
		if (program.position == 2)
			Log.logError("ProgramListAdapter", "program errror!");

		updateStatus(v, program);
	}

	/**
	 * Status 1 shows the delete image with this adapter as listener and the item as tag, and hides
	 * the text. Other statuses hide the image and show that index's string and colour. INVISIBLE
	 * keeps both views' space in the row.
	 */
	private void updateStatus(View convertView, RefreshableItem program) {

		ImageView delImageView = (ImageView) convertView.findViewById(R.id.DelImageView);
		TextView status = (TextView) convertView.findViewById(R.id.StatusTextView);
		if (program.position == 1) {
			delImageView.setVisibility(View.VISIBLE);
			status.setVisibility(View.INVISIBLE);
			delImageView.setOnClickListener(this);
			delImageView.setTag(program);
		} else {
			delImageView.setVisibility(View.INVISIBLE);
			status.setVisibility(View.VISIBLE);
			status.setText(getStatusText(program.position));
			status.setTextColor(
					program.position < statusColors.length ? statusColors[program.position] : statusColors[0]);
		}
	}

	/**
	 * Zeroing startTime makes later update calls skip this item. The session is closed by endTime,
	 * and also in the activity when hosted by RdpViewActivity, before the list is reloaded.
	 */
	private void closeProgram(RdpSession session, RefreshableItem program) {
		program.startTime = 0;
		RdpManager.getInstance().closeSessionById(program.endTime);
		if (context instanceof RdpViewActivity) {
			((RdpViewActivity) context).unregisterOomBroadcasts().refreshPnText();
			((RdpViewActivity) context).closeSession(session);
		}
		programs = RdpManager.getInstance().getSessionInfos(false);
		needsRefresh = true;
		// An empty list finishes a ProgramListActivity host. With any other host it only leaves
		// needsRefresh set, without a notify.
		if (programs.size() == 0) {
			if (context instanceof ProgramListActivity)
				((ProgramListActivity) context).finish();
		} else
			notifyDataSetChanged();
	}
}
