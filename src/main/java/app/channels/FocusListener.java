/*
 * Reacts to focus changes on three kinds of views, chosen by kind. The search button swaps its
 * label between two HTML string resources. A category row that gains focus selects its folder, so
 * stepping through categories with the D-pad shows each folder's channels. A channel row redraws
 * the channel list and records itself as the selected channel.
 */
package app.channels;

import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torrevel.player.R;
import com.torrevel.player.api.Channel;

import app.binding.ChannelPanel;

public final class FocusListener implements View.OnFocusChangeListener {
    // 0: search button, 1: category row, otherwise: channel row
    public final int kind;
    public final Object target;
    public final TvBrowseFragment fragment;

    public FocusListener(ChannelPanel binding, TvBrowseFragment fragment) {
        kind = 0;
        this.target = binding;
        this.fragment = fragment;
    }

    public FocusListener(TvBrowseFragment fragment, Object target, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                {
                    ChannelPanel binding = (ChannelPanel) target;
                    int textId = hasFocus ? R.string.search_label_focused : R.string.search_label_idle;
                    TextView label = binding.channelPath;
                    String string = fragment.getString(textId);
                    // The string is parsed as HTML in legacy mode, so any markup in the resource
                    // shows as styled text.
                    label.setText(HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    return;
                }
            case 1:
                {
                    Category category = (Category) target;
                    if (hasFocus) {
                        fragment.selectFolder(category.id);
                    }
                    return;
                }
            default:
                {
                    Channel channel = (Channel) target;
                    // The list is invalidated on both gaining and losing focus, so rows redraw for
                    // the new focus state. Only gaining focus changes the selected channel.
                    ChannelPanel binding = fragment.binding;
                    if (binding != null) {
                        ((RecyclerView) binding.channelList.root).invalidate();
                    }
                    if (hasFocus) {
                        fragment.setSelectedChannel(channel);
                    }
                    return;
                }
        }
    }
}
