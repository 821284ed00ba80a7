/*
 * View key listener whose behaviour is chosen by the constructor. On a catch-up button it sends
 * LEFT back to the row's text area; on a ChannelPanel it stops focus from leaving down or right.
 * Both behaviours act only on key-down and return false for keys they do not handle.
 */
package app.channels;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChannelPanel;
import shared.RowBinding;

public final class FocusKeyListener implements View.OnKeyListener {
    public final int variant;
    /**
     * Holds a RowBinding for variant 0 and a ChannelPanel for variant 1.
     */
    public final Object target;

    public FocusKeyListener(RowBinding rowBinding) {
        this.variant = 0;
        this.target = rowBinding;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.variant) {
            case 0:
                // The key counts as handled only when infoLayout actually takes focus. Otherwise
                // the default focus search runs.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT || event.getAction() != KeyEvent.ACTION_DOWN || !((RowBinding) target).infoLayout.requestFocus()) {
                    return false;
                }
                return true;
            default:
                ChannelPanel channelPanel = (ChannelPanel) target;
                // On key-down, up goes to the settings icon and left to the channel list. Down and right are
                // swallowed so focus cannot leave that way.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            channelPanel.settingsIcon.requestFocus();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            ((RecyclerView) channelPanel.channelList.root).requestFocus();
                            return true;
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
