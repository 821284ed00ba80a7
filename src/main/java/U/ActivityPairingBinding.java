package U;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of activity_pairing. PairingActivity looks the views
 * up; hint and status are only required to exist, so no field holds them.
 */
public final class ActivityPairingBinding implements ViewBinding {
    private final ScrollView rootView;
    /** btn_open_player: opens the Telegram bot, shown on touch devices only. */
    public final Button actionButton;
    /** dhub_subtext: the title at first, then the pairing code. */
    public final TextView codeText;
    /** pairing_url: the hint at first, then the pairing status. */
    public final TextView statusText;
    /** tvQrImage: the QR code of the server's deep link. */
    public final ImageView qrImage;

    public ActivityPairingBinding(ScrollView root, Button actionButton, TextView codeText, TextView statusText, ImageView qrImage) {
        this.rootView = root;
        this.actionButton = actionButton;
        this.codeText = codeText;
        this.statusText = statusText;
        this.qrImage = qrImage;
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
}
