/*
 * Feeds the app store list view. It copies entries from an AppListManager into a private list and
 * keeps the manager's version number, so updateAppList recopies only when that data is stale. Each
 * entry is bound to a recycled row through ViewHolder. The row's action button shows either
 * download progress or a label, color and background looked up by the entry's safeState. Clicks
 * and long clicks on that button reach the registered callbacks through the AppEntry stored in the
 * button's tag. Description expand and collapse act only on a visible row, called directly or
 * through a main-looper Handler, and both need setListView to have been called first.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.appstore.AppEntry;
import com.garsadex.vpn.client.service.appstore.AppIconCache;
import com.garsadex.vpn.client.service.appstore.AppListManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 应用商店的listview adapter
 */
public class AppStoreAdapter extends BaseAdapter {

    /**
     * Keyed by appInfo.safeState, 0 to 3. The text, background and color arrays all use the same
     * keys. Types 0 and 3 share a background and a color.
     */
    private static final SparseIntArray actionTextIds = new SparseIntArray(3);
    private static final SparseIntArray actionBackgroundIds = new SparseIntArray(3);

    static {
        actionTextIds.put(0, R.string.appstore_install);
        actionTextIds.put(1, R.string.appstore_execute);
        actionTextIds.put(2, R.string.appstore_update);
        actionTextIds.put(3, R.string.appstore_need_uninstall);

        actionBackgroundIds.put(0, R.drawable.appstore_item_install_bg);
        actionBackgroundIds.put(1, R.drawable.appstore_item_open_bg);
        actionBackgroundIds.put(2, R.drawable.appstore_item_update_bg);
        actionBackgroundIds.put(3, R.drawable.appstore_item_install_bg);
    }

    /**
     * Private copy of the manager's entries; positions here are the list positions and are checked
     * against AppEntry.index in refreshItem.
     */
    private final List<AppEntry> items = new ArrayList<>(16);

    private final Context context;
    private final AppIconCache iconLoader;
    /**
     * Version returned by the last copyAppList; it holds -1 only until the constructor's first
     * copy.
     */
    private int listVersion = -1;

    /**
     * Null until setListView is called; refreshItem and toggleDescription do nothing while it is
     * null.
     */
    private ListView listView;

    /**
     * Loaded once in the constructor and set on every button whose entry is downloading.
     */
    private Drawable progressDrawable;
    private SparseIntArray actionColors;

    private int downloadingColor;

    /**
     * Package-private so ItemClickListener and ItemLongClickListener read the current callbacks at
     * click time; while a callback is null, that kind of click is ignored.
     */
    ItemClickCallback itemClickListener;
    ItemLongClickCallback itemLongClickListener;

    /**
     * Bound to the main looper, so requestItemUpdate can be called from any thread while the view
     * work still runs on the UI thread.
     */
    private Handler handler = new ListHandler(this, Looper.getMainLooper());

    /**
     * One listener instance is shared by all rows; each click takes its entry from the button tag
     * set in getView.
     */
    private final View.OnClickListener clickListener = new ItemClickListener(this);
    private final View.OnLongClickListener longClickListener = new ItemLongClickListener(this);

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    /**
     * Throws IllegalArgumentException if context or manager is null; iconLoader is stored as
     * given, without a check.
     */
    AppStoreAdapter(Context context, AppListManager aListManager, AppIconCache iconLoader) {
        if (context == null || aListManager == null) {
            throw new IllegalArgumentException("context and appList can not be null");
        }

        this.context = context;
        // copyAppList fills items and returns the version that updateAppList later compares
        // against.
        listVersion = aListManager.copyAppList(items);
        this.iconLoader = iconLoader;

        Resources resource = this.context.getResources();
        this.progressDrawable = resource.getDrawable(R.drawable.appstore_progress);
        this.downloadingColor = resource.getColor(R.color.appstore_item_action_downloading);

        // 填充文字颜色列表
        this.actionColors = new SparseIntArray(3);
        actionColors.put(0, resource.getColor(R.color.appstore_item_action_install));
        // Key 1 uses a color int written inline rather than a color resource.
        actionColors.put(1, -11353012);
        actionColors.put(2, resource.getColor(R.color.appstore_item_action_update));
        actionColors
                .put(3, resource.getColor(R.color.appstore_item_action_install));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AppEntry getAppItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClickListener(ItemClickCallback listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickCallback listener) {
        this.itemLongClickListener = listener;
    }

    public void setListView(ListView view) {
        this.listView = view;
    }

    /**
     * Redraws only the action button of an entry's row, leaving the rest of the row as it is, and
     * only if that row is on screen.
     */
    public void refreshItem(AppEntry item) {

        if (item == null) {
            Log.logError("TAG", "app list item is null");
            return;
        }

        if (listView == null) {
            return;
        }

        int position = item.index;
        // The entry must still sit at its own index in this list, compared by identity; an entry
        // from an older copy of the list is ignored.
        if (position >= 0 && position < items.size() && item == items.get(position)) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();

            if (position >= firstVisible && position <= lastVisible) {
                // Children are counted from the first visible row: with rows 10 to 15 visible,
                // position 12 is child 2.
                View view = listView.getChildAt(position - firstVisible);
                if (view != null) {
                    updateActionButton((ProgressButton) view.findViewById(R.id.appstore_item_action), item);
                }
            }
        }
    }

    /**
     * Shared by getView and refreshItem so both paint the button the same way.
     */
    private void updateActionButton(ProgressButton button, AppEntry item) {
        // Status state 1 draws download progress; any other state draws the label chosen by
        // safeState.
        if (item.status.getState() == 1) {
            button.setBackgroundResource(R.drawable.appstore_item_downloading_bg);
            button.setProgressDrawable(progressDrawable);

            long current = item.status.getDownloadedSize();
            long total = item.status.getTotalSize();
            int progress = 0;
            // An unknown or zero total size leaves progress at 0 instead of dividing by zero.
            if (total > 0) {
                // Float division, then truncation: 1 of 3 bytes gives 33, and 3500000 of 7000000
                // gives 50.
                progress = (int) (current / (float) total * 100);
            }
            button.setText(String.format(Locale.getDefault(), "%d %%", progress));
            button.setTextColor(downloadingColor);
            button.setProgress(progress);
        } else {
            // Clearing the progress drawable matters for a recycled row whose button last showed a
            // download.
            button.setProgressDrawable(null);
            // The three tables share keys 0 to 3; for a missing key SparseIntArray.get returns 0.
            button.setBackgroundResource(actionBackgroundIds.get(item.appInfo.safeState));
            button.setTextColor(actionColors.get(item.appInfo.safeState));
            button.setText(actionTextIds.get(item.appInfo.safeState));
        }
    }

    /**
     * convertView may be a recycled row still showing another entry, so the widget states it shows
     * are reset here, not left at their inflated defaults.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflate the layout and look up children only for a new row; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appstore_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.appstore_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.appstore_item_name);
            holder.version = (TextView) convertView.findViewById(R.id.appstore_item_version);
            holder.size = (TextView) convertView.findViewById(R.id.appstore_item_size);
            holder.desc = (TextView) convertView.findViewById(R.id.appstore_item_desc);
            holder.remark = (TextView) convertView.findViewById(R.id.appstore_item_remark);
            holder.actionButton = (ProgressButton) convertView.findViewById(R.id.appstore_item_action);
            holder.descLayout = (LinearLayout) convertView.findViewById(R.id.layout_desc);
            holder.descDetail = (TextView) convertView.findViewById(R.id.appstore_item_desc_detail);
            holder.divider = (TextView) convertView.findViewById(R.id.appstore_item_div);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Resources res = context.getResources();
        AppEntry item = items.get(position);

        // The icon is requested from iconLoader by the app's key and icon URL, with the app info
        // passed along.
        holder.icon.setImageDrawable(iconLoader.getDrawable(item.appInfo.getKey(),
                item.appInfo.getIconUrl(), item.appInfo));
        holder.icon.setTag(position);

        holder.name.setText(item.appInfo.name);

        // 处理版本号
        if (TextUtils.isEmpty(item.appInfo.version) || item.appInfo.type == 1) {
            // Entries of type 1 never show a version, even when one is set; the same rule hides
            // the size below.
            holder.version.setText("");
            holder.version.setVisibility(View.GONE);
        } else {
            holder.version.setText(res.getString(R.string.appstore_version_format, item.appInfo.version));
            holder.version.setVisibility(View.VISIBLE);
        }

        // 处理大小
        if (TextUtils.isEmpty(item.appInfo.size) || item.appInfo.type == 1) {
            holder.size.setText("");
            holder.size.setVisibility(View.GONE);
        } else {
            holder.size.setText(item.appInfo.size);
            holder.size.setVisibility(View.VISIBLE);
        }

        // 处理版本大小的分割符
        if (holder.version.getVisibility() == View.GONE || holder.size.getVisibility() == View.GONE) {
            // The divider shows only when version and size are both visible.
            holder.divider.setVisibility(View.GONE);
        } else if (holder.version.getVisibility() == View.VISIBLE
                && holder.size.getVisibility() == View.VISIBLE) {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // 处理描述
        if (TextUtils.isEmpty(item.appInfo.desc.trim())) {
            // A blank description, including one of only spaces, shows a placeholder and keeps the
            // detail area closed.
            holder.desc.setText(R.string.appstore_no_desc_detail);
            holder.descLayout.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            // A row stays expanded only if it was expanded for this same position, so a recycled
            // row that was expanded for another position collapses. This reads the old tag, so it
            // must run before the desc tag is overwritten below.
            if (holder.descLayout.getVisibility() == View.VISIBLE
                    && Integer.valueOf(position).equals(holder.desc.getTag())) {  // 已经展开了
                // The detail text starts with two U+3000 ideographic spaces as an indent, the same
                // text toggleDescription builds.
                holder.descDetail.setText(String.format(
                        Locale.getDefault(), "%s%s", "\u3000\u3000", item.appInfo.desc));
                holder.desc.setText(R.string.appstore_description);
            } else {
                holder.desc.setText(item.appInfo.desc);
                holder.descLayout.setVisibility(View.GONE);
            }
        }

        // Records the position this row now shows, for the expanded check on the next bind.
        holder.desc.setTag(position);
        // safeState 0 or 2 with status state 2 gives a green prepared-package note; safeState 3
        // gives a red signature note that depends on whether the global_appstore_pub_key setting
        // is empty; any other case gives no remark.
        if ((item.appInfo.safeState == 0 || item.appInfo.safeState == 2)
                && item.status.getState() == 2) {
            holder.remark.setTextColor(context.getResources().getColor(R.color.green_for_remarkview));
            holder.remark.setText(R.string.appstore_prepared_apk);
        } else if (item.appInfo.safeState == 3) {
            String pubKey = (String)
                    SettingManager.getInstance().getGlobal("global_appstore_pub_key", "");
            if (TextUtils.isEmpty(pubKey)) {
                holder.remark.setText(R.string.appstore_signature_empty);
            } else {
                holder.remark.setText(R.string.appstore_signature_conflict);
            }

            holder.remark.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.remark.setText("");
        }
        // 处理remark
        if (TextUtils.isEmpty(holder.remark.getText())) {
            holder.remark.setVisibility(View.GONE);
        } else {
            holder.remark.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.appInfo.desc.trim())
                    && holder.descLayout.getVisibility() != View.VISIBLE) {  // 有描述
                holder.desc.setText(R.string.appstore_description_expand);
            }
        }

        updateActionButton(holder.actionButton, item);
        // This tag is how ItemClickListener and ItemLongClickListener find the entry for the
        // button.
        holder.actionButton.setTag(item);
        holder.actionButton.setOnClickListener(clickListener);
        holder.actionButton.setLongClickListenerWithDelay(longClickListener, 5000);

        return convertView;
    }

    /**
     * Posts a toggleDescription call for the position to the main-looper handler, so the change
     * happens later on the UI thread.
     */
    public void requestItemUpdate(int position) {
        Message msg = Message.obtain();
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * Expands or collapses the description of a visible row in place; the states set here must
     * match what getView derives when it rebinds the row.
     */
    final void toggleDescription(int position) {
        if (listView == null) {
            return;
        }
        AppEntry item = getAppItem(position);
        if (TextUtils.isEmpty(item.appInfo.desc.trim())) {
            return;  // 无描述项，不需要响应用户点击
        }

        int first = listView.getFirstVisiblePosition();
        // getChildAt returns null for a row that is off screen, and then nothing changes.
        View itemView = listView.getChildAt(position - first);

        if (itemView != null && itemView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder.descLayout.getVisibility() == View.VISIBLE) { // 现在展开了
                holder.descLayout.setVisibility(View.GONE);  // 要折叠
                // On collapse, a row with a remark shows the expand label, as getView does;
                // otherwise the description text itself comes back.
                if (holder.remark.getVisibility() == View.VISIBLE) {  // 有备注
                    holder.desc.setText(R.string.appstore_description_expand);
                } else {
                    holder.desc.setText(item.appInfo.desc); // 显示描述
                }
            } else {  // 现在是折叠的
                // Without a remark, the row expands only if the description's last line is
                // ellipsized, meaning text is cut off; a description shown in full is left alone.
                if (holder.remark.getVisibility() == View.GONE
                        && holder.desc.getLayout().getEllipsisCount(holder.desc.getLineCount()-1) == 0) {  // 一行都没超过
                    return; // 不处理
                }
                holder.descLayout.setVisibility(View.VISIBLE);  // 要展开
                holder.descDetail.setText(String.format(
                        Locale.getDefault(), "%s%s", "\u3000\u3000", item.appInfo.desc));
                holder.desc.setText(R.string.appstore_description);
            }
        }
    }

    /**
     * Recopies only when the manager reports listVersion as stale; no change notification is sent
     * from here.
     */
    public void updateAppList(AppListManager aListManager) {
        if (aListManager.isStale(listVersion)) {
            items.clear();
            listVersion = aListManager.copyAppList(items);
        }
    }

    /**
     * Returns the live list, not a copy, so changing it changes the adapter's data.
     */
    public List<AppEntry> getAppList() {
        return items;
    }
}
