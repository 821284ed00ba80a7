/*
 * Positive-button handler of the search dialog. It trims the input and stores it as the fragment's
 * query, rebuilds the rows and refreshes which rows look activated. It then scrolls the list to
 * the top and selects the first visible entry's channel, or null when the list is empty or that
 * entry has no channel. Focus is requested through a posted FocusPostRunnable, which skips it if
 * the panel binding has changed.
 */
package app.channels;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChannelPanel;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SearchConfirmListener implements DialogInterface.OnClickListener {
    public final TvBrowseFragment fragment;
    public final EditText input;
    public final ChannelPanel binding;

    public SearchConfirmListener(TvBrowseFragment fragment, EditText input, ChannelPanel binding) {
        this.fragment = fragment;
        this.input = input;
        this.binding = binding;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: input "  news " is stored as "news". An all-space input becomes "", which
        // counts as a blank query elsewhere.
        String query = StringsKt.trim(input.getText().toString()).toString();
        TvBrowseFragment fragment = this.fragment;
        fragment.searchQuery = query;
        fragment.rebuildItems();
        fragment.updateActivatedRows();
        ChannelPanel binding = this.binding;
        fragment.scrollToPosition(fragment.getChannelList(binding), 0);
        MenuEntry first = (MenuEntry) CollectionsKt.firstOrNull(fragment.visibleItems);
        fragment.setSelectedChannel(first != null ? first.channel : null);
        ((RecyclerView) binding.channelList.root).post(new FocusPostRunnable(fragment, binding, 0));
    }
}
