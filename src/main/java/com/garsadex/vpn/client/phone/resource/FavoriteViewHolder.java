/*
 * Holds one row view and finds its name text, image and two buttons lazily. Each getter calls
 * findViewById on the row only the first time it is asked, then returns the view cached in its
 * field.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

public class FavoriteViewHolder {
    final FavoriteActivity activity;
    private View itemView;
    private TextView appName;
    private ImageView appImage;
    private ImageButton configButton;
    private ImageButton favorStartButton;

    public FavoriteViewHolder(FavoriteActivity activity, View itemView) {
        this.activity = activity;
        this.itemView = itemView;
    }

    public TextView getAppName() {
        // If the row has no view with this id, the field stays null and every later call searches
        // again; the other three getters work the same way.
        if (appName == null) {
            appName = (TextView) itemView.findViewById(R.id.pcview_appname);
        }
        return appName;
    }

    public ImageView getAppImage() {
        if (appImage == null) {
            appImage = (ImageView) itemView.findViewById(R.id.pcview_app_image);
        }
        return appImage;
    }

    public ImageButton getConfigButton() {
        if (configButton == null) {
            configButton = (ImageButton) itemView.findViewById(R.id.pcview_config);
        }
        return configButton;
    }

    public ImageButton getFavorStartButton() {
        if (favorStartButton == null) {
            favorStartButton = (ImageButton) itemView.findViewById(R.id.pcview_favor_start);
        }
        return favorStartButton;
    }

}
