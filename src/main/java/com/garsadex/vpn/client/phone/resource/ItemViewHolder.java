/*
 * Caches the child views of one resource list row for RcListBaseActivity lists. Each getter looks
 * up its view by id in the row on its first call and keeps the result, so later binds of a
 * recycled row skip findViewById.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

public class ItemViewHolder {
    /**
     * Row that all getters search; it must be the inflated row layout that contains these ids.
     */
    private View rootView;
    
    final RcListBaseActivity activity;
    /**
     * 资源项文本标题
     */
    private TextView nameView;

    /**
     * 资源项文本描述
     */
    private TextView noteView;

    /**
     * 资源项图标
     */
    private ImageView iconView;

    /**
     * 收藏按钮
     */
    private ImageView favorView;
    
    /**
     * config按钮
     */
    private ImageButton configButton;

    public ItemViewHolder(RcListBaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public TextView getNameView() {
        if (this.nameView == null) {
            nameView = (TextView) rootView.findViewById(R.id.rcNameTextView);
        }
        return this.nameView;
    }

    public TextView getNoteView() {
        if (this.noteView == null) {
            noteView = (TextView) rootView.findViewById(R.id.rcNoteTextView);
        }
        return this.noteView;
    }

    public ImageView getIconView() {
        if (this.iconView == null) {
            iconView = (ImageView) rootView.findViewById(R.id.icIconImageView);
        }
        return this.iconView;
    }

    public ImageView getFavorView() {
        if (this.favorView == null) {
            favorView = (ImageView) rootView.findViewById(R.id.ic_list_favor);
        }
        return this.favorView;
    }
    
    /**
     * Same lazy lookup; if the row lacks this id, findViewById returns null and every call
     * searches again.
     */
    public ImageButton getConfigButton() {
        if (configButton == null) {
            configButton = (ImageButton) rootView.findViewById(R.id.rcCfgImageButton);
        }
        
        return this.configButton;
    }

}
