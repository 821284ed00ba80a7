package shared;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding of one EPG programme row (layout list_item_epg, 2131624091). EpgAdapter looks the views
 * up and builds it.
 */
public final class RowBinding {
    public final LinearLayout root;
    public final Button actionButton;
    public final LinearLayout infoLayout;
    public final TextView timeText;
    public final TextView titleText;

    public RowBinding(LinearLayout root, Button actionButton, LinearLayout infoLayout, TextView timeText, TextView titleText) {
        this.root = root;
        this.actionButton = actionButton;
        this.infoLayout = infoLayout;
        this.timeText = timeText;
        this.titleText = titleText;
    }
}
