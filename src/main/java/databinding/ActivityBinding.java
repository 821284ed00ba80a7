package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import com.torrevel.player.R;

/**
 * Binding of the player screen (layout activity_main_tv_player). A missing view fails the same way
 * a generated binding does.
 */
public final class ActivityBinding {
    public final FrameLayout root;
    // The live video and the frame that banner ads squeeze.
    public final FrameLayout videoFrame;
    public final PlayerView playerView;
    // Banner ads and WebView VAST pages; hidden while a video-ad break runs.
    public final FrameLayout adContainer;
    // The video-ad layer with the ad player and its call-to-action label.
    public final FrameLayout adLayer;
    public final PlayerView adPlayerView;
    public final TextView actionLabel;
    // Root of the overlay ads, holding adOverlayContainer and countdownView.
    public final FrameLayout adOverlay;
    public final FrameLayout adOverlayContainer;
    public final TextView countdownView;
    public final ProgressBar loadingView;
    // Idle and error screen: idleTitle is the message, idleDetail the optional second line.
    public final LinearLayout idleOverlay;
    public final TextView idleTitle;
    public final TextView idleDetail;
    public final TextView lockView;
    public final TextView infoBar;
    // Holds the channel browser fragment (tag "tv_browse").
    public final FrameLayout channelPanel;

    private ActivityBinding(View root) {
        this.root = (FrameLayout) root;
        this.videoFrame = require(root, R.id.videoFrame);
        this.playerView = require(root, R.id.playerView);
        this.adContainer = require(root, R.id.adContainer);
        this.adLayer = require(root, R.id.adLayer);
        this.adPlayerView = require(root, R.id.adPlayerView);
        this.actionLabel = require(root, R.id.actionLabel);
        this.adOverlay = require(root, R.id.adOverlay);
        this.adOverlayContainer = require(root, R.id.adOverlayContainer);
        this.countdownView = require(root, R.id.countdownView);
        this.loadingView = require(root, R.id.loadingView);
        this.idleOverlay = require(root, R.id.idleOverlay);
        this.idleTitle = require(root, R.id.idleTitle);
        this.idleDetail = require(root, R.id.idleDetail);
        this.lockView = require(root, R.id.lockView);
        this.infoBar = require(root, R.id.infoBar);
        this.channelPanel = require(root, R.id.channelPanel);
    }

    // The activity sets the root as its content view, so it is inflated without a parent.
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return new ActivityBinding(inflater.inflate(R.layout.activity_main_tv_player, null, false));
    }

    private static <T extends View> T require(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
