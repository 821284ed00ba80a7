/*
 * Keeps the browse screen's views in final fields: the type and channel lists, channel path and
 * menu, the preview player with its logo, overlay and hint, the now-playing time, title and
 * progress, three up-next lines, and the settings and search buttons. The constructor only stores
 * its arguments, with no lookup or null check.
 */
package app.binding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

/**
 * Binding of fragment_tv_browse. TvBrowseFragment looks the views up itself and builds it.
 */
public final class ChannelPanel {
    public final ConstraintLayout root;
    /**
     * Both lists are ListPanel bindings, whose list view is also its root.
     */
    public final ListPanel typeList;
    public final ListPanel channelList;
    public final TextView channelPath;
    public final LinearLayout channelMenu;
    public final TextView previewOverlay;
    public final TextView listTitle;
    public final TextView audioOnlyLabel;
    public final TextView upNextTitle;
    /**
     * The fields run upNext2, upNext3, then upNext1, not in number order.
     */
    public final TextView upNext2;
    public final TextView upNext3;
    public final TextView upNext1;
    public final PlayerView previewPlayer;
    public final ImageView previewLogo;
    public final TextView previewHint;
    public final ProgressBar nowProgress;
    public final TextView nowTime;
    public final TextView nowTitle;
    public final ImageButton settingsIcon;
    public final ImageButton searchIcon;

    /**
     * Many parameters share the type TextView and follow the field order, including the upNext2,
     * upNext3, upNext1 order. Swapping two of them still compiles but binds the wrong view.
     */
    public ChannelPanel(ConstraintLayout root, ListPanel typeList, ListPanel channelList, TextView channelPath,
            LinearLayout channelMenu, TextView previewOverlay, TextView listTitle, TextView audioOnlyLabel,
            TextView upNextTitle, TextView upNext2, TextView upNext3, TextView upNext1, PlayerView previewPlayer,
            ImageView previewLogo, TextView previewHint, ProgressBar nowProgress, TextView nowTime,
            TextView nowTitle, ImageButton settingsIcon, ImageButton searchIcon) {
        this.root = root;
        this.typeList = typeList;
        this.channelList = channelList;
        this.channelPath = channelPath;
        this.channelMenu = channelMenu;
        this.previewOverlay = previewOverlay;
        this.listTitle = listTitle;
        this.audioOnlyLabel = audioOnlyLabel;
        this.upNextTitle = upNextTitle;
        this.upNext2 = upNext2;
        this.upNext3 = upNext3;
        this.upNext1 = upNext1;
        this.previewPlayer = previewPlayer;
        this.previewLogo = previewLogo;
        this.previewHint = previewHint;
        this.nowProgress = nowProgress;
        this.nowTime = nowTime;
        this.nowTitle = nowTitle;
        this.settingsIcon = settingsIcon;
        this.searchIcon = searchIcon;
    }
}
