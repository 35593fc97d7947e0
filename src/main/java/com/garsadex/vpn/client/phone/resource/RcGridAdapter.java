/*
 * Supplies one page of a paged grid of resources. The constructor copies only that page's slice of
 * the full list, and getView fills a reused cell with a name, an icon, a favorite star and a
 * config button. Icons depend on the resource's type and service name; other logos load through an
 * IconLoader shared on the activity. inFavoriteMode is read on every bind, so callers notify the
 * adapter after changing it.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.connection.IconLoader;
import com.garsadex.vpn.client.service.connection.PptpVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Map;

public class RcGridAdapter extends BaseAdapter {

	/**
	 * This initial list is replaced in the constructor, so items always holds a page copy rather
	 * than the caller's list.
	 */
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private Context context;

	final RcListActivity activity;

	public RcGridAdapter(final RcListActivity activity, final Context context,
			final ArrayList<Map<String, Object>> list, final int gid, final GridView grid) {
		this.activity = activity;
		Log.doNothing();
		this.context = context;
		this.items = new ArrayList<Map<String, Object>>();
		// Take the slice of the list that belongs to page gid
		int start = activity.columns * gid * activity.rows;
		int end = start + activity.columns * activity.rows;
		// Stopping at list.size() lets the last page be short, and a gid past the end gives an
		// empty adapter; later changes to the source list are not seen.
		while (start < end && start < list.size()) {
			this.items.add(list.get(start));
			start++;
		}
	}

	@Override
	public int getCount() {
		Log.doNothing();
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		Log.doNothing();
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		Log.doNothing();
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Map info = items.get(position);
		final CharSequence name = (CharSequence) info.get("name");
		// toString is called on svc, so svc must be present; lowercasing makes the comparisons
		// below ignore case.
		final String serviceName = info.get("svc").toString().toLowerCase();

		RcGridItemHolder holderView = null;
		// A cell is inflated once and then recycled, with its holder kept as the view's tag so
		// child lookups are not repeated.
		if (convertView == null) {
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.rc_pcview_listitem, parent, false);
			holderView = new RcGridItemHolder(activity, layout);
			layout.setTag(holderView);
			convertView = layout;
		} else {
			holderView = (RcGridItemHolder) convertView.getTag();
		}
		// A recycled cell may still carry another item's icon and tag, so both are cleared before
		// binding.
		holderView.getAppImage().setImageDrawable(null);
		holderView.getAppImage().setTag(null);
		holderView.getAppName().setText(name);
		if (activity.inFavoriteMode) {
			bindFavorState(holderView, info);
		} else {
			holderView.getFavorButton().setVisibility(View.GONE);
		}

		// Without a known group the cell keeps only its name and a blank image, and the config
		// button is hidden.
		final Map group = ResourceManager.getInstance().getRcGroup((String) info.get("rc_grp_id"));
		if (group != null) {
			// type is stored as a string and parsed here; values other than 0, 1 and 2 leave the
			// image blank.
			final int type = Integer.parseInt((String) info.get("type"));

			if (1 == type) {
				// The grid's tag is its page index as an Integer; page 2, position 5 gives the
				// image tag "2rc5".
				final Integer tag = (Integer) parent.getTag();
				holderView.getAppImage().setTag((tag + "rc" + position));
				if (serviceName.equals("Terminal Service".toLowerCase())) {
					holderView.getAppImage().setImageResource(R.drawable.icon_remote_rc);
				} else if (serviceName.equals("SHAREDESK"
						.toLowerCase())) {
					holderView.getAppImage().setImageResource(R.drawable.icon_remote_shrd);
				} else if (serviceName.equals(
						"VIRTUALDESK".toLowerCase())) {
					holderView.getAppImage().setImageResource(R.drawable.icon_remote_vtd);
				} else {
					// The loader is created on first use and kept on the activity, so all page
					// adapters share it.
					if (activity.iconLoader == null) {
						activity.iconLoader = new IconLoader();
					}
					final String logo = (String) info.get("rc_logo");
					// The icon key is page*100+position, so page 2, position 5 gives 205; keys
					// stay distinct while a page has fewer than 100 cells.
					final Drawable drawable = activity.iconLoader.loadIcon(logo, tag.intValue() * 100
							+ position, activity);
					// When loadIcon returns null, the generic remote-app icon is shown instead.
					if (drawable != null) {
						holderView.getAppImage().setImageDrawable(drawable);
					} else {
						holderView.getAppImage().setImageResource(R.drawable.icon_remote_app);
					}
				}
			} else if (0 == type) {
				holderView.getAppImage().setImageResource(R.drawable.icon_web);
			} else if (2 == type) {
				final PptpVisitor v = (PptpVisitor) activity.getServiceForMap(info);
				if (v.isHttpService(info)) {
					holderView.getAppImage().setImageResource(R.drawable.icon_pptp_web);
				} else {
					holderView.getAppImage().setImageResource(R.drawable.icon_pptp_cs);
				}
			}

			// The config button appears only when the item's service accepts the map and favorite
			// mode is on; the listener reads the id back from the button's tag.
			if (activity.getServiceForMap(info).accepts(info) && activity.inFavoriteMode) {
				holderView.getConfigButton().setVisibility(View.VISIBLE);
				holderView.getConfigButton().setTag(info.get("id"));
				holderView.getConfigButton().setOnClickListener(new RcConfigClickListener(this));
			} else {
				holderView.getConfigButton().setVisibility(View.GONE);
			}
		} else {
			holderView.getConfigButton().setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Shows the star, picks its image from the current favorites, and attaches a new listener
	 * bound to this holder, so a recycled cell toggles the item it now shows.
	 */
	private void bindFavorState(final RcGridItemHolder holder, final Map<String, Object> config) {
		Log.doNothing();
		holder.getFavorButton().setVisibility(View.VISIBLE);
		if (ResourceManager.getInstance().getFavorites().contains(config)) {
			Log.doNothing();
			holder.getFavorButton().setImageResource(R.drawable.es_favor);
		} else {
			Log.doNothing();
			holder.getFavorButton().setImageResource(R.drawable.es_unfavor);
		}
		holder.getFavorButton().setOnClickListener(
				new RcFavorClickListener(this, config, holder));
	}

}
