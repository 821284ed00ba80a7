package com.torrevel.player;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View binding of list_item_main (one channel row); each field holds the view of the same id.
 */
public final class ListItemMainBinding {
    public final LinearLayout root;
    public final TextView logoFallback;
    public final ImageView logo;
    public final FrameLayout numberGuide;
    public final TextView channelNumber;
    public final ProgressBar progress;
    public final TextView separator;
    public final TextView detailText;
    public final TextView title;
    public final TextView secondaryText;

    public ListItemMainBinding(LinearLayout root, TextView logoFallback, ImageView logo, FrameLayout numberGuide, TextView channelNumber,
            ProgressBar progress, TextView separator, TextView detailText, TextView title, TextView secondaryText) {
        this.root = root;
        this.logoFallback = logoFallback;
        this.logo = logo;
        this.numberGuide = numberGuide;
        this.channelNumber = channelNumber;
        this.progress = progress;
        this.separator = separator;
        this.detailText = detailText;
        this.title = title;
        this.secondaryText = secondaryText;
    }
}
