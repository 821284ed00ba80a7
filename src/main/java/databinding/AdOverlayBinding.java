package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.torrevel.player.R;

/**
 * Binding of the banner ad overlay: the player screen's adOverlay with its adOverlayContainer and
 * countdownView, and the banner views of layout view_ad_overlay merged into the container. A
 * missing view fails the same way a generated binding does.
 */
public final class AdOverlayBinding {
    public final FrameLayout root;
    public final FrameLayout adOverlayContainer;
    public final TextView countdownView;
    public final ImageView adImage;
    public final ImageView adImage2;
    public final TextView adText;
    public final TextView tickerText;
    public final ImageView qrImage;

    private AdOverlayBinding(FrameLayout root) {
        this.root = root;
        this.adOverlayContainer = require(root, R.id.adOverlayContainer);
        this.countdownView = require(root, R.id.countdownView);
        LayoutInflater.from(root.getContext()).inflate(R.layout.view_ad_overlay, this.adOverlayContainer, true);
        this.adImage = require(root, R.id.adImage);
        this.adImage2 = require(root, R.id.adImage2);
        this.adText = require(root, R.id.adText);
        this.tickerText = require(root, R.id.tickerText);
        this.qrImage = require(root, R.id.qrImage);
    }

    public static AdOverlayBinding bind(FrameLayout adOverlay) {
        return new AdOverlayBinding(adOverlay);
    }

    private static <T extends View> T require(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
