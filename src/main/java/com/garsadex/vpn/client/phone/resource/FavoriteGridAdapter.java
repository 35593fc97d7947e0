/*
 * Feeds one page of the favorite icon grid. The constructor copies the slice of the activity's
 * visual list that falls on the given page. getView fills a recycled cell with the item's name and
 * an icon that depends on the item's type and svc. When the activity's inFavoriteMode flag is on,
 * the cell also gets a favorite toggle and, where the item's visitor accepts it, a config button.
 * Icons for remote apps come from an IconLoader kept on the activity and created on first need, so
 * every page adapter shares one loader.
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
import com.garsadex.vpn.client.service.connection.ResourceVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Map;

public class FavoriteGridAdapter extends BaseAdapter {
    final FavoriteActivity activity;
    private Context context;
    /**
     * Holds only this page's maps, each read in getView by the keys name, svc, type, rc_grp_id,
     * rc_logo and id.
     */
    private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @SuppressWarnings("unchecked")
    public FavoriteGridAdapter(FavoriteActivity activity, Context context, ArrayList visualList, int page,
            GridView gridView) {
        this.activity = activity;
        Log.doNothing();

        this.context = context;
        items = new ArrayList<Map<String, Object>>();

        // Range of items shown on this page.
        int start = this.activity.columns * page * this.activity.rows;
        // With 4 columns, 3 rows and page 2, start is 24 and end is 36, so entries 24 to 35 are
        // copied; the size check in the loop cuts the last page short.
        int end = start + this.activity.columns * this.activity.rows;

        for (int i = start; i < end && i < visualList.size(); i++) {
            items.add((Map<String, Object>) visualList.get(i));
        }
    }

    @Override
    public int getCount() {
        Log.doNothing();
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        Log.doNothing();
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Log.doNothing();
        // Every position returns 0, so item ids never tell cells apart.
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Map<String, Object> data = items.get(position);
        CharSequence httpCaption = (CharSequence) data.get("name");
        // Lowercased to match the lowercased literals below; every item must carry an svc value,
        // or toString fails on null.
        String svc = data.get("svc").toString().toLowerCase();

        FavoriteViewHolder holder;
        // A cell is inflated once, and its holder is stored as the view tag so later binds of the
        // same view skip the inflate and lookups.
        if (convertView == null) {
            LinearLayout gridview = (LinearLayout) LayoutInflater.from(this.context).inflate(
                    R.layout.rc_pcview_listitem, parent, false);
            holder = new FavoriteViewHolder(this.activity, gridview);
            gridview.setTag(holder);

            convertView = gridview;
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }

        // Cleared first because a reused cell may still carry the previous item's image and tag.
        holder.getAppImage().setImageDrawable(null);
        holder.getAppImage().setTag(null);
        holder.getAppName().setText(httpCaption);

        if (this.activity.inFavoriteMode) {
            bindFavoriteIcon(holder, (Map<String, Object>) data);
        } else {
            holder.getFavorStartButton().setVisibility(View.GONE);
        }

        // Icons and the config button are set only when ResourceManager knows the item's group;
        // otherwise the config button is hidden and the image stays empty.
        if (ResourceManager.getInstance().getRcGroup((String) data.get("rc_grp_id")) != null) {
            // type is kept as a decimal string; 1, 0 and 2 pick the remote, web and PPTP icons,
            // and any other value leaves the image empty.
            int type = Integer.parseInt((String) data.get("type"));
            if (1 == type) {
                // Rc, set image by icon type.
                Integer iconId = (Integer) parent.getTag();

                // The grid's Integer tag plus the position marks which cell this image belongs to,
                // e.g. tag 2 and position 5 give "2rc5".
                holder.getAppImage().setTag(iconId + "rc" + position);
                if (svc.equals("Terminal Service".toLowerCase())) {
                    holder.getAppImage().setImageResource(R.drawable.icon_remote_rc);
                } else
                if (svc.equals("SHAREDESK".toLowerCase())) {
                    holder.getAppImage().setImageResource(R.drawable.icon_remote_shrd);
                } else if (svc.equals("VIRTUALDESK".toLowerCase())) {
                    holder.getAppImage().setImageResource(R.drawable.icon_remote_vtd);
                } else {
                    // Remote App, load icon or set default logo
                    if (this.activity.connectionManager == null) {
                        // Kept on the activity, so the loader is made once and shared by all
                        // pages.
                        this.activity.connectionManager = new IconLoader();
                    }

                    String connectorId = (String) data.get("rc_logo");
                    // The request number is grid tag times 100 plus position, e.g. tag 2 and
                    // position 5 give 205; it stays distinct per cell only while a page holds
                    // fewer than 100 cells.
                    Drawable iconImage = this.activity.connectionManager.loadIcon(connectorId, iconId * 100 + position,
                            this.activity);
                    // When the loader returns null, the generic remote-app image is shown.
                    if (iconImage != null) {
                        holder.getAppImage().setImageDrawable(iconImage);
                    } else {
                        holder.getAppImage().setImageResource(R.drawable.icon_remote_app);
                    }

                }
            } else if (0 == type) {
                // Web
                holder.getAppImage().setImageResource(R.drawable.icon_web);
            } else if (2 == type) {
                // Pptp
                PptpVisitor pptpVisitor = (PptpVisitor) this.activity.getServiceForMap(data);
                // The visitor for a type 2 item is taken to be a PptpVisitor; HTTP PPTP resources
                // get the web icon, the others the client/server one.
                if (pptpVisitor.isHttpService(data)) {
                    holder.getAppImage().setImageResource(R.drawable.icon_pptp_web);
                } else {
                    holder.getAppImage().setImageResource(R.drawable.icon_pptp_cs);
                }
            }

            // The config button appears only in favorite mode and when the item's visitor accepts
            // it; its tag carries the resource id that FavoriteItemClickListener opens.
            ResourceVisitor visitor = this.activity.getServiceForMap(data);
            if (visitor.accepts(data) && this.activity.inFavoriteMode) {
                holder.getConfigButton().setVisibility(View.VISIBLE);
                holder.getConfigButton().setTag(data.get("id"));
                // A new listener is set on each bind; it reads the id from the button's tag at
                // click time.
                holder.getConfigButton().setOnClickListener(new FavoriteItemClickListener(this));
            } else {
                holder.getConfigButton().setVisibility(View.GONE);
            }
        } else {
            holder.getConfigButton().setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shows the star button with its state taken from ResourceManager's favorites, matched by
     * contains on the item map, and binds a toggle listener that holds this item and holder.
     */
    private void bindFavoriteIcon(FavoriteViewHolder holder, Map<String, Object> data) {
        Log.doNothing();
        holder.getFavorStartButton().setVisibility(View.VISIBLE);
        if (ResourceManager.getInstance().getFavorites().contains(data)) {
            Log.doNothing();
            holder.getFavorStartButton().setImageResource(R.drawable.es_favor);
        } else {
            Log.doNothing();
            holder.getFavorStartButton().setImageResource(R.drawable.es_unfavor);
        }

        holder.getFavorStartButton().setOnClickListener(new FavoriteToggleClickListener(this, data, holder));
    }
}
