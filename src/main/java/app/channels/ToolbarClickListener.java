/*
 * Click handler for the panel's toolbar buttons, chosen by mode. Search builds a dialog with a
 * single-line field prefilled with the current query. Its positive button goes to
 * SearchConfirmListener, and DialogEnterListener lets the keyboard's search action confirm the
 * dialog. The folder button calls selectFolderAndFocus(-2). The remaining mode plays the selected
 * channel, picking the folder in the same way as ActionClickListener.
 */
package app.channels;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.torrevel.player.MainTvPlayerActivity;
import com.torrevel.player.R;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;

import app.binding.ChannelPanel;
import app.catalog.AdultFilter;
import kotlin.text.StringsKt;

public final class ToolbarClickListener implements View.OnClickListener {
    // 0: search, 1: folder list, otherwise: open the selected channel
    public final int mode;
    public final TvBrowseFragment fragment;

    public ToolbarClickListener(TvBrowseFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        TvBrowseFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                {
                    ChannelPanel binding = fragment.binding;
                    // The dialog is built only when a binding exists, because
                    // SearchConfirmListener needs it to scroll and refocus the list.
                    if (binding != null) {
                        EditText text = new EditText(fragment.requireContext());
                        text.setSingleLine();
                        // The search action is the one DialogEnterListener also accepts.
                        text.setInputType(InputType.TYPE_CLASS_TEXT);
                        text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        text.setHint(fragment.getString(R.string.search_title));
                        text.setText(fragment.searchQuery);
                        // With the old query fully selected, typing replaces it instead of
                        // appending to it.
                        text.selectAll();
                        AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.search_title)
                                .setView(text).setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.search_go,
                                        new SearchConfirmListener(fragment, text, binding))
                                .create();
                        // This is attached after create(), because DialogEnterListener needs the
                        // dialog instance. Cancel has no listener, so it only closes the dialog.
                        text.setOnEditorActionListener(new DialogEnterListener(dialog));
                        dialog.show();
                        text.requestFocus();
                    }
                    return;
                }
            case 1:
                {
                    fragment.selectFolderAndFocus(-2);
                    return;
                }
            default:
                {
                    Channel selected = fragment.selectedChannel;
                    // Nothing happens when no channel is selected. During a search, a channel with
                    // no filter folder still falls back to the selected folder.
                    if (selected != null) {
                        Host host = fragment.getBrowseHost();
                        int folderId;
                        ChannelFolder folder;
                        // while searching, use the channel's own folder
                        if (!StringsKt.isBlank(fragment.searchQuery)
                                && (folder = AdultFilter.folderOf(selected)) != null) {
                            folderId = folder.getFolderId();
                        } else {
                            folderId = fragment.selectedFolderId;
                        }
                        ((MainTvPlayerActivity) host).playChannel(selected, folderId);
                    }
                    return;
                }
        }
    }
}
