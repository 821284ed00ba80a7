/*
 * Runnable that is posted to a view to move focus to the channel list later on the main thread. It
 * compares the binding it captured with the fragment's current binding. If the panel has been
 * replaced since posting, it does nothing.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChannelPanel;

public final class FocusPostRunnable implements Runnable {
    public final int mode;
    public final TvBrowseFragment fragment;
    public final ChannelPanel binding;

    public FocusPostRunnable(TvBrowseFragment fragment, ChannelPanel binding, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    ChannelPanel current = fragment.binding;
                    ChannelPanel binding = this.binding;
                    // only if the view has not been recreated in the meantime
                    if (current == binding) {
                        // Mode 0 reaches the list through the fragment's getChannelList. Other
                        // modes cast the binding's channelList root directly.
                        fragment.getChannelList(binding).requestFocus();
                    }
                    return;
                }
            default:
                {
                    ChannelPanel current = fragment.binding;
                    ChannelPanel binding = this.binding;
                    if (current == binding) {
                        ((RecyclerView) binding.channelList.root).requestFocus();
                    }
                    return;
                }
        }
    }
}
