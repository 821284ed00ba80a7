/*
 * D-pad handling for category rows and channel rows, chosen by mode. Only ACTION_DOWN events act,
 * and returning true consumes the key. Category rows send Right to the channel list. Channel rows
 * send Left to the category list and Right to the channel menu. On the first row of either list,
 * Up jumps to the search icon.
 */
package app.channels;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrevel.player.api.Channel;

import app.binding.ChannelPanel;

public final class KeyListener implements View.OnKeyListener {
    // 0: category row, 1: channel row
    public final int mode;
    public final TvBrowseFragment fragment;
    public final Object primary;
    public final Object secondary;

    /**
     * This constructor stores the holder in primary and the channel in secondary; the category
     * constructor stores them the other way round. onKey casts primary and secondary by that
     * order, so the fields must match the mode.
     */
    public KeyListener(ChannelHolder holder, TvBrowseFragment fragment, Channel channel) {
        mode = 1;
        this.primary = holder;
        this.fragment = fragment;
        this.secondary = channel;
    }

    public KeyListener(TvBrowseFragment fragment, Category category, TextHolder holder) {
        mode = 0;
        this.fragment = fragment;
        this.primary = category;
        this.secondary = holder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        TvBrowseFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                {
                    Category category = (Category) primary;
                    RecyclerView.ViewHolder holder = (TextHolder) secondary;
                    // The release of the same key returns false, so one press is acted on only
                    // once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Right selects the category and moves focus to the channel list. The
                        // key is consumed even without a view.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            int id = category.id;
                            fragment.selectFolder(id);
                            ChannelPanel binding = fragment.binding;
                            if (binding != null) {
                                ((RecyclerView) binding.channelList.root).requestFocus();
                            }
                            return true;
                        }
                        // Up on the first row jumps to the search button. If that refuses
                        // focus, the key falls through to default handling.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && holder.getAdapterPosition() == 0) {
                            ChannelPanel binding = fragment.binding;
                            if (binding != null && binding.searchIcon.requestFocus()) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            default:
                {
                    RecyclerView.ViewHolder holder = (ChannelHolder) primary;
                    Channel channel = (Channel) secondary;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Up is handled in the else branch. It acts only on the first row, and
                        // returns true only if the search icon takes focus.
                        if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                            // Left is always consumed, and focus moves to the category list
                            // when the view exists.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                ChannelPanel binding = fragment.binding;
                                if (binding != null) {
                                    ((RecyclerView) binding.typeList.root).requestFocus();
                                }
                                return true;
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                if (channel != null) {
                                    ChannelPanel binding = fragment.binding;
                                    if (binding != null) {
                                        binding.channelMenu.requestFocus();
                                        return true;
                                    }
                                }
                                // Right is consumed even with no channel or no binding, so focus
                                // never moves off the row to the right.
                                return true;
                            }
                        } else if (holder.getAdapterPosition() == 0) {
                            ChannelPanel binding = fragment.binding;
                            if (binding != null && binding.searchIcon.requestFocus()) {
                                return true;
                            }
                        }
                    }
                    // Other keys, and Up below the first row, return false so that default key
                    // handling, such as normal focus movement, applies.
                    return false;
                }
        }
    }
}
