/*
 * Supplies rows for a single-page resource list backed directly by the caller's list. Each row
 * shows a name, an optional note, an icon chosen from the type and service name, a favorite star
 * in favorite mode, and a config button outside it. Other remote-app logos load through an
 * IconLoader created lazily and kept in the activity's sessionManager field. Star clicks go to
 * RcListFavorClickListener and config clicks go to RcListConfigClickListener.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.connection.IconLoader;
import com.garsadex.vpn.client.service.connection.PptpVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Map;

class RcListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Map<String, Object>> items;

    final RcListBaseActivity activity;

    public RcListAdapter(final RcListBaseActivity activity, final Context context,
            final ArrayList<Map<String, Object>> items) {
        this.activity = activity;
        this.context = context;
        // The list is kept by reference, so changes the caller makes appear after
        // notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ItemViewHolder holder = null;
        // A row is inflated once and then recycled, with its holder kept as the view's tag.
        if (convertView == null) {
            final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.rc_rclist_list_item, parent, false);
            holder = new ItemViewHolder(activity, layout);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // A recycled row may have had its config button and note hidden by an earlier bind, so
        // both are made visible again; the icon and its tag are cleared for the same reason.
        holder.getConfigButton().setVisibility(View.VISIBLE);
        holder.getNoteView().setVisibility(View.VISIBLE);
        holder.getIconView().setImageDrawable(null);
        holder.getIconView().setTag(null);

        final Map<String, Object> info = items.get(position);
        final TextView name = holder.getNameView();
        name.setText((CharSequence) info.get("name"));

        // When no group is found, the else branch hides the config button, note and star, leaving
        // only the name.
        final Map group = ResourceManager.getInstance().getRcGroup((String) info.get("rc_grp_id"));
        if (group != null) {
            // The note shows only when show_note is the string "1"; any other value hides it.
            if (group.get("show_note").equals("1")) {
                holder.getNoteView().setText((CharSequence) info.get("note"));
            } else {
                holder.getNoteView().setVisibility(View.GONE);
            }

            // type is parsed from a string; values other than 0, 1 and 2 leave the icon blank.
            final int type = Integer.parseInt((String) info.get("type"));
            final String serviceName = info.get("svc").toString().toLowerCase();
            // The star is set up only when a group exists.
            if (activity.inFavoriteMode) {
                bindFavorState(holder, info);
            } else {
                holder.getFavorView().setVisibility(View.GONE);
            }

            if (1 == type) {
                // Unlike the grid, the tag has no page prefix, so position 5 gives "rc5".
                holder.getIconView().setTag("rc" + position);
                if (serviceName.equals("Terminal Service".toLowerCase())) {
                    holder.getIconView().setImageResource(R.drawable.icon_remote_rc);
                } else if (serviceName.equals("SHAREDESK"
                        .toLowerCase())) {
                    holder.getIconView().setImageResource(R.drawable.icon_remote_shrd);
                } else if (serviceName.equals("VIRTUALDESK"
                        .toLowerCase())) {
                    holder.getIconView().setImageResource(R.drawable.icon_remote_vtd);
                } else {
                    // The loader is created on first use and kept on the activity for later rows.
                    if (activity.sessionManager == null) {
                        activity.sessionManager = new IconLoader();
                    }
                    final String logo = (String) info.get("rc_logo");
                    // The loader key is just the position, because this list has a single page.
                    final Drawable drawable = activity.sessionManager.loadIcon(logo, position,
                            activity);
                    if (drawable != null) {
                        holder.getIconView().setImageDrawable(drawable);
                    } else {
                        holder.getIconView().setImageResource(R.drawable.icon_remote_app);
                    }
                }
            } else if (0 == type) {
                holder.getIconView().setImageResource(R.drawable.icon_web);
            } else if (2 == type) {
                final PptpVisitor v = (PptpVisitor) activity.getServiceForMap(info);
                if (v.isHttpService(info)) {
                    holder.getIconView().setImageResource(R.drawable.icon_pptp_web);
                } else {
                    holder.getIconView().setImageResource(R.drawable.icon_pptp_cs);
                }
            }

            // The config button is offered outside favorite mode, the reverse of the grid; when
            // accepted it stays visible from the reset above.
            if (activity.getServiceForMap(info).accepts(info) && !activity.inFavoriteMode) {
                holder.getConfigButton().setTag(info.get("id"));
                holder.getConfigButton().setOnClickListener(new RcListConfigClickListener(this));
            } else {
                holder.getConfigButton().setVisibility(View.GONE);
            }
        } else {
            holder.getConfigButton().setVisibility(View.GONE);
            holder.getNoteView().setVisibility(View.GONE);
            holder.getFavorView().setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shows the list-style star, chooses its image from the current favorites, and attaches a new
     * listener each bind so a recycled row toggles the resource it now shows.
     */
    private void bindFavorState(final ItemViewHolder holder, final Map<String, Object> config) {
        Log.doNothing();
        holder.getFavorView().setVisibility(View.VISIBLE);
        if (ResourceManager.getInstance().getFavorites().contains(config)) {
            Log.doNothing();
            holder.getFavorView().setImageResource(R.drawable.es_list_favor);
        } else {
            Log.doNothing();
            holder.getFavorView().setImageResource(R.drawable.es_list_unfavor);
        }
        holder.getFavorView()
                .setOnClickListener(new RcListFavorClickListener(this, config, holder));
    }
}
