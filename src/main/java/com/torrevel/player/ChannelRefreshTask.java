package com.torrevel.player;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import app.channels.MenuEntry;
import app.channels.ProgramInfoDialog;
import app.channels.TvBrowseFragment;

import com.torrevel.player.api.Channel;

import databinding.ChannelPanel;

import util.AdultFilter;

/**
 * Callback bound to the player activity: refreshes the channel views, or forwards to the activity.
 */
public final class ChannelRefreshTask extends L1.g_2 implements K1.a_2 {
    /**
     * Mode 0 refreshes the channel views. Any other mode forwards to
     * MainTvPlayerActivity.performAction.
     */
    public final int mode; // selects the action performed on invoke

    public ChannelRefreshTask(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object a() {
        switch (mode) {
            case 0:
                MainTvPlayerActivity activity = (MainTvPlayerActivity) this.d;
                // Nothing is touched while the activity is closing or its views are unbound.
                if (activity.closing || activity.binding == null) {
                    return y1.g_2.c;
                }

                // Dismiss any open dialogs
                ((ProgramInfoDialog) activity.programInfoDialog.a()).dismissDialogs();
                Dialog dialog = activity.activeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Rebuild the browse panel if in overlay mode
                if (activity.overlayMode) {
                    // The fragment is found by the "tv_browse" tag. If it is absent or its views
                    // are gone, overlay mode does nothing more.
                    androidx.fragment.app.y_2 browseFragment = activity.h().v("tv_browse");
                    TvBrowseFragment browse = browseFragment instanceof TvBrowseFragment ? (TvBrowseFragment) browseFragment : null;
                    if (browse != null && browse.binding != null) {
                        browse.stopPlayback();
                        browse.rebuildItems();
                        ChannelPanel binding = browse.binding;
                        if (binding != null) {
                            // After the rebuild the list goes back to position 0 and the first
                            // visible entry is selected. An empty list selects no channel.
                            TvBrowseFragment.scrollToPosition((RecyclerView) binding.listContainer.root, 0);
                        }
                        MenuEntry first = (MenuEntry) z1.g_2.Y(browse.visibleItems);
                        browse.setSelectedChannel(first != null ? first.channel : null);
                    }
                } else {
                    // Outside overlay mode: stop an adult channel's playback and lock it again
                    Channel channel = activity.currentChannel;
                    // Only an adult channel is stopped and locked, and other channels keep
                    // playing. Without a player manager only the lock is shown.
                    if (channel != null && AdultFilter.isAdult(channel)) {
                        DualPlayerManager pm = activity.playerManager;
                        if (pm != null) {
                            pm.stopPlayback();
                        }
                        activity.showAdultLock();
                    }
                }
                return y1.g_2.c;
            default:
                MainTvPlayerActivity.performAction((MainTvPlayerActivity) d);
                return y1.g_2.c;
        }
    }
}
