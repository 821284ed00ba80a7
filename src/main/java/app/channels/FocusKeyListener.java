package app.channels;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChannelPanel;
import shared.RowBinding;

/**
 * Variant 0 handles a row's action button and variant 1 handles a ChannelPanel. The second
 * constructor keeps only the panel.
 */
public final class FocusKeyListener implements View.OnKeyListener {
    public final int variant;
    public final Object target;

    public FocusKeyListener(RowBinding rowBinding) {
        this.variant = 0;
        this.target = rowBinding;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int i2 = this.variant;
        boolean z2 = true;
        Object obj = this.target;
        switch (i2) {
            case 0:
                // DPAD_LEFT on the action button returns focus to the row's info layout. The key
                // counts as consumed only if focus actually moved.
                if (keyCode != 21 || event.getAction() != 0 || !((LinearLayout) ((RowBinding) obj).infoLayout).requestFocus()) {
                    return false;
                }
                return true;
            default:
                ChannelPanel channelPanel = (ChannelPanel) obj;
                // On key-down, up goes to topView and left to the content list. Down and right are
                // swallowed so focus cannot leave that way.
                if (event.getAction() == 0) {
                    switch (keyCode) {
                        case 19:
                            channelPanel.topView.requestFocus();
                            return z2;
                        case 20:
                        case 22:
                            return z2;
                        case 21:
                            ((RecyclerView) channelPanel.content.root).requestFocus();
                            return z2;
                        default:
                            break;
                    }
                }
                return false;
        }
    }

    public FocusKeyListener(ChannelPanel channelPanel, TvBrowseFragment tvBrowseFragment) {
        this.variant = 1;
        this.target = channelPanel;
    }
}
