/*
 * Handles clicks on the two kinds of rows in the browse panel. A category row selects its folder
 * and moves focus to the channel list. A menu entry is checked in a fixed order: an unlock entry
 * asks the host for the PIN and rebuilds the rows afterwards; a settings action changes one
 * preference by its id and then rebuilds the rows; otherwise the entry's channel is played. When a
 * search query is active, playback uses the channel's own folder.
 */
package app.channels;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torrevel.player.MainTvPlayerActivity;
import com.torrevel.player.NetworkHelper;
import com.torrevel.player.PinDialogCallback;
import com.torrevel.player.R;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;

import app.binding.ChannelPanel;
import app.catalog.AdultFilter;
import app.torrevel.PlayerPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    // 0: category row, otherwise: menu entry
    public final int mode;
    public final TvBrowseFragment fragment;
    public final Object target;

    /**
     * target must be a Category when mode is 0 and a MenuEntry for any other mode, because onClick
     * casts it without checking and a mismatch throws ClassCastException.
     */
    public ActionClickListener(TvBrowseFragment fragment, Object target, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        TvBrowseFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                {
                    int id = ((Category) target).id;
                    fragment.selectFolder(id);
                    ChannelPanel binding = fragment.binding;
                    if (binding != null) {
                        ((RecyclerView) binding.channelList.root).requestFocus();
                    }
                    return;
                }
            default:
                {
                    MenuEntry entry = (MenuEntry) target;
                    boolean unlock = entry.unlock;
                    SettingsAction action = entry.action;
                    // Because unlock is checked first, an unlock entry never runs its action or
                    // plays its channel, even when those fields are set.
                    if (unlock) {
                        Host host = fragment.getBrowseHost();
                        // Runs once the PIN has opened the adult lock: the rows are rebuilt, so the
                        // folder's channels replace this entry.
                        Function0<Unit> callback = () -> {
                            fragment.rebuildItems();
                            return Unit.INSTANCE;
                        };
                        ((MainTvPlayerActivity) host).requestUnlock(callback);
                    } else if (action != null) {
                        MainTvPlayerActivity activity = (MainTvPlayerActivity) fragment.getBrowseHost();
                        // Ids 1 to 4 each change one setting. Any other id changes nothing but
                        // still reaches the row rebuild below.
                        int id = action.id;
                        if (id == 1) {
                            PlayerPrefs prefs = activity.getAppComponent().getPlayerPrefs();
                            // A missing key reads as true. So the first click writes false and
                            // shows the "off" toast.
                            boolean enabled = !activity.getAppComponent().getPlayerPrefs().preferences.getBoolean("autostart", true);
                            prefs.preferences.edit().putBoolean("autostart", enabled).apply();
                            // apply() updates the in-memory preferences at once, so this read-back
                            // shows the new state.
                            Toast.makeText(activity,
                                    activity.getAppComponent().getPlayerPrefs().preferences.getBoolean("autostart", true)
                                            ? R.string.toast_autostart_on
                                            : R.string.toast_autostart_off,
                                    Toast.LENGTH_SHORT).show();
                        } else if (id == 2) {
                            activity.showPinDialog(R.string.pin_enter_current, new PinDialogCallback(activity, 1));
                        } else if (id == 3) {
                            // switch between Russian and English
                            NetworkHelper localeManager = activity.getAppComponent().getNetworkHelper();
                            PlayerPrefs prefs = localeManager.prefs;
                            prefs.preferences.edit().putBoolean("language_override", true).apply();
                            // Only "ru" switches to "en"; any other stored language, such as "en",
                            // switches to "ru". The override flag is written before the new
                            // language is set.
                            localeManager.setLanguage(prefs.getLanguage().equals("ru") ? "en" : "ru");
                            prefs.getLanguage();
                            activity.recreate();
                        } else if (id == 4) {
                            PlayerPrefs prefs = activity.getAppComponent().getPlayerPrefs();
                            // This works like the autostart toggle: a missing key counts as true,
                            // so the first click turns filling off. The video layout is then
                            // recomputed straight away.
                            boolean enabled = !activity.getAppComponent().getPlayerPrefs().preferences.getBoolean("fill_screen", true);
                            prefs.preferences.edit().putBoolean("fill_screen", enabled).apply();
                            activity.updateVideoLayout();
                        }
                        // The rebuild lets settings entries show their new state. It is skipped
                        // when the fragment holds no binding.
                        if (fragment.binding != null) {
                            fragment.rebuildItems();
                        }
                    } else {
                        Channel channel = entry.channel;
                        if (channel != null) {
                            Host host = fragment.getBrowseHost();
                            int folderId;
                            ChannelFolder folder;
                            // Example: with query "news" and a channel whose filter folder has id
                            // 7, playback gets 7 even if folder 3 is selected. A blank query such
                            // as "  " falls back to the selected folder, as does a channel with no
                            // filter folder.
                            if (!StringsKt.isBlank(fragment.searchQuery)
                                    && (folder = AdultFilter.folderOf(channel)) != null) {
                                folderId = folder.getFolderId();
                            } else {
                                folderId = fragment.selectedFolderId;
                            }
                            ((MainTvPlayerActivity) host).playChannel(channel, folderId);
                        }
                    }
                    return;
                }
        }
    }
}
