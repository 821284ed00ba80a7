/*
 * Runs one of two actions on the player activity held as the function reference's receiver, chosen
 * by mode. In mode 0 it closes the program-info dialogs and the active dialog. In overlay mode it
 * then resets the browse fragment: it stops playback, rebuilds the items, scrolls to the top and
 * selects the first visible entry. Outside overlay mode it stops a playing adult channel and shows
 * the lock instead. Any other mode calls the activity's logout.
 */
package com.torrevel.player;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.MenuEntry;
import app.channels.ProgramInfoDialog;
import app.channels.TvBrowseFragment;

import com.torrevel.player.api.Channel;

import app.binding.ChannelPanel;

import app.catalog.AdultFilter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Callback bound to the player activity: refreshes the channel views, or forwards to the activity.
 */
public final class ChannelRefreshTask extends FunctionReferenceImpl implements Function0 {
    /**
     * Mode 0 refreshes the channel views. Any other mode forwards to
     * MainTvPlayerActivity.logout.
     */
    public final int mode; // selects the action performed on invoke

    /**
     * Arity, receiver, owner, name and signature go to the Kotlin function-reference base, with
     * the flags argument fixed at 0. The receiver must be a MainTvPlayerActivity, since invoke
     * casts it.
     */
    public ChannelRefreshTask(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature, 0);
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                MainTvPlayerActivity activity = (MainTvPlayerActivity) this.receiver;
                // Bail out when the activity is closing or its view binding is gone, so no dialog
                // or view is touched after teardown.
                if (activity.isShuttingDown || activity.binding == null) {
                    return Unit.INSTANCE;
                }

                // Dismiss any open dialogs
                ((ProgramInfoDialog) activity.programInfoDialog.getValue()).dismissDialogs();
                Dialog dialog = activity.activeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Rebuild the browse panel if in overlay mode
                if (activity.overlayMode) {
                    // The fragment is looked up by its "tv_browse" tag. If nothing carries that
                    // tag or it is another type, browse is null and the overlay branch does
                    // nothing.
                    Fragment browseFragment = activity.getSupportFragmentManager().findFragmentByTag("tv_browse");
                    TvBrowseFragment browse = browseFragment instanceof TvBrowseFragment ? (TvBrowseFragment) browseFragment : null;
                    if (browse != null && browse.binding != null) {
                        browse.stopPlayback();
                        browse.rebuildItems();
                        ChannelPanel binding = browse.binding;
                        if (binding != null) {
                            // The list goes back to position 0 only after the items are rebuilt,
                            // so it starts at the new first row.
                            browse.scrollToPosition((RecyclerView) binding.channelList.list, 0);
                        }
                        // firstOrNull yields null for an empty visible list, so the selection is
                        // cleared instead of failing.
                        MenuEntry first = (MenuEntry) CollectionsKt.firstOrNull(browse.visibleItems);
                        browse.setSelectedChannel(first != null ? first.channel : null);
                    }
                } else {
                    // Outside overlay mode: stop an adult channel's playback and lock it again
                    Channel channel = activity.currentChannel;
                    if (channel != null && AdultFilter.isAdult(channel)) {
                        // A missing player manager only skips stopping playback; the adult lock is
                        // still shown.
                        DualPlayerManager pm = activity.playerManager;
                        if (pm != null) {
                            pm.stopPlayback();
                        }
                        activity.showAdultLock();
                    }
                }
                return Unit.INSTANCE;
            default:
                ((MainTvPlayerActivity) receiver).logout();
                return Unit.INSTANCE;
        }
    }
}
