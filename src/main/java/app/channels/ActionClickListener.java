package app.channels;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torrevel.player.LocaleManager;
import com.torrevel.player.MainTvPlayerActivity;
import com.torrevel.player.PermissionCallback;
import com.torrevel.player.PinDialogCallback;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;

import binding.ChannelPanel;
import filters.AdultFilter;
import app.torrevel.PlayerPrefs;
import app.text.StringUtils;

/**
 * Click handler for category rows and for menu entries in the channel list.
 */
public final class ActionClickListener implements View.OnClickListener {
    // 0: category row, otherwise: menu entry
    public final int mode;
    public final TvBrowseFragment fragment;
    public final Object target;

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
                    // Selects the category, then moves focus to the channel list if the view still
                    // exists.
                    int id = ((Category) target).id;
                    fragment.selectCategory(id);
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
                    // Unlock takes precedence: an unlock entry never runs its action or plays its
                    // channel.
                    if (unlock) {
                        PlayerHost host = fragment.getPlayerHost();
                        PinDialogCallback callback = new PinDialogCallback(fragment, 3);
                        ((MainTvPlayerActivity) host).requestUnlock(callback);
                    } else if (action != null) {
                        MainTvPlayerActivity activity = (MainTvPlayerActivity) fragment.getPlayerHost();
                        int id = action.id;
                        if (id == 1) {
                            PlayerPrefs prefs = activity.getServices().getPrefs();
                            // The default is true, so a missing key reads as enabled and the first
                            // toggle turns autostart off.
                            boolean enabled = !activity.getServices().getPrefs().preferences.getBoolean("autostart", true);
                            prefs.preferences.edit().putBoolean("autostart", enabled).apply();
                            // apply() updates the in-memory preferences at once, so this read-back
                            // shows the new state. Duration 0 is a short toast.
                            Toast.makeText(activity,
                                    activity.getServices().getPrefs().preferences.getBoolean("autostart", true)
                                            ? 2131886323
                                            : 2131886322,
                                    0).show();
                        } else if (id == 2) {
                            activity.showConfirmDialog(2131886304, new PermissionCallback(activity, 1));
                        } else if (id == 3) {
                            // switch between Russian and English
                            LocaleManager localeManager = activity.getServices().getLocaleManager();
                            PlayerPrefs prefs = localeManager.prefs;
                            prefs.preferences.edit().putBoolean("language_override", true).apply();
                            // Only "ru" switches to "en"; any other language switches to "ru".
                            localeManager.setLanguage(prefs.getLanguage().equals("ru") ? "en" : "ru");
                            prefs.getLanguage();
                            // Recreating the activity rebuilds its views, this fragment included,
                            // under the new language.
                            activity.recreate();
                        } else if (id == 4) {
                            PlayerPrefs prefs = activity.getServices().getPrefs();
                            // Same default-true toggle as autostart. The video layout is refreshed
                            // right away.
                            boolean enabled = !activity.getServices().getPrefs().preferences.getBoolean("fill_screen", true);
                            prefs.preferences.edit().putBoolean("fill_screen", enabled).apply();
                            activity.updateVideoLayout();
                        }
                        // Entries are rebuilt after any action, even an unknown id, but only while
                        // the view exists.
                        if (fragment.binding != null) {
                            fragment.updateEntries();
                        }
                    } else {
                        Channel channel = entry.channel;
                        // An entry with no unlock, no action and no channel does nothing. The
                        // folder choice mirrors ToolbarClickListener, but this path plays the
                        // channel.
                        if (channel != null) {
                            PlayerHost host = fragment.getPlayerHost();
                            int folderId;
                            ChannelFolder folder;
                            if (!StringUtils.isBlank(fragment.searchQuery)
                                    && (folder = AdultFilter.findFolder(channel)) != null) {
                                folderId = folder.getFolderId();
                            } else {
                                folderId = fragment.currentFolderId;
                            }
                            ((MainTvPlayerActivity) host).playChannel(channel, folderId);
                        }
                    }
                    return;
                }
        }
    }
}
