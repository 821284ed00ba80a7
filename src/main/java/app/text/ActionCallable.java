/*
 * Packages one of several deferred actions as a no-argument Kotlin function, casting receiver and
 * argument according to kind. The bootstrap branch does the most work. It stores the response in
 * AdultFilter.bootstrap, logs catalog counts and persists the ad-free flag. It then installs the
 * stream key, pushes ad settings into the player manager and overlay, and restarts heartbeat and
 * mid-roll timing while the activity is resumed. After refreshing the UI it picks a channel to
 * play. Later steps read folders back from AdultFilter.bootstrap rather than from the argument.
 */
package app.text;

import android.util.Log;

import com.torrevel.player.AdOverlayController;
import com.torrevel.player.DualPlayerManager;
import com.torrevel.player.MainTvPlayerActivity;
import com.torrevel.player.NetworkHelper;
import com.torrevel.player.api.AdSettings;
import com.torrevel.player.api.BootstrapResponse;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;

import app.catalog.AdultFilter;

import app.torrevel.PlayerPrefs;
import app.torrevel.StreamKeyManager;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * kind selects the action. 0 returns the first match of the regex in the argument, 1 plays a
 * channel, and any other value applies a bootstrap response to the activity.
 */
public final class ActionCallable implements Function0 {

    /**
     * receiver and argument must have the types the chosen branch casts them to, or invoke throws
     * ClassCastException.
     */
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public ActionCallable(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Regex regex = (Regex) receiver;
                String input = (String) argument;
                Matcher matcher = regex.toPattern().matcher(input);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                MatchHolder match = null;
                // find(0) resets the matcher and searches from the start. A miss returns null; a
                // hit keeps the matcher and input together so NextMatchFunction can continue from
                // it.
                if (matcher.find(0)) {
                    match = new MatchHolder(matcher, input);
                }
                return match;
            }
            case 1: {
                MainTvPlayerActivity activity = (MainTvPlayerActivity) receiver;
                Channel channel = (Channel) argument;
                activity.playChannel(channel, false);
                // No result; returns Unit, as the default branch does.
                return Unit.INSTANCE;
            }
            default: {
                MainTvPlayerActivity activity = (MainTvPlayerActivity) receiver;
                BootstrapResponse response = (BootstrapResponse) argument;
                Unit unit = Unit.INSTANCE;
                // Used wherever the bootstrap or its folder list is null, so counts and searches
                // then see zero folders and zero channels.
                List emptyList = CollectionsKt.emptyList();
                // The response is published to the static field first, and every folder read below
                // goes through that field.
                AdultFilter.bootstrap = response;
                BootstrapResponse response2 = AdultFilter.bootstrap;
                Iterable folders0 = response2 != null ? response2.getFolders() : null;
                Iterable iterable0 = folders0 == null ? emptyList : folders0;
                // Flattens every folder's channels in folder order; for example, folders holding 3
                // and 2 channels give 5 entries, and the log reports 2 folders and 5 channels.
                ArrayList channels = new ArrayList<>();
                for (ChannelFolder folder : (Iterable<ChannelFolder>) iterable0) {
                    CollectionsKt.addAll(channels, folder.getChannels());
                }
                BootstrapResponse response3 = AdultFilter.bootstrap;
                List<ChannelFolder> folders1 = response3 != null ? response3.getFolders() : null;
                int folderCount = (folders1 == null ? emptyList : folders1).size();
                int channelCount = channels.size();
                int logoCount = 0;
                int channelsSize = channels.size();
                for (int i = 0; i < channelsSize; i++) {
                    String logoUrl = ((Channel) channels.get(i)).getLogoUrl();
                    // Counts channels whose logo URL is non-null and not blank. A negative count
                    // means int overflow and throws.
                    if (logoUrl != null && !StringsKt.isBlank(logoUrl) && ++logoCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                // These values come straight from the argument and are used only in the log line.
                int catchupDays = response.getCatchupDays();
                boolean adFreeActive = response.getAdFreeActive();
                AdSettings adSettings = response.getAdSettings();
                Integer midRoll = adSettings != null ? Integer.valueOf(adSettings.getMidRollIntervalSec()) : null;
                Log.i("MainTvPlayer",
                        new StringBuilder("Каталог: папок=").append(folderCount).append(", каналов=").append(channelCount).append(", логотипов=")
                        .append(logoCount).append(", архив=").append(catchupDays)
                        .append(", без рекламы=").append(adFreeActive)
                        .append(", midroll=").append(midRoll).toString());
                PlayerPrefs playerPrefs = activity.getAppComponent().getPlayerPrefs();
                boolean adFreeActive1 = response.getAdFreeActive();
                // apply() writes asynchronously; the flag is stored under ad_free_active before
                // the stream key is handled.
                playerPrefs.preferences.edit().putBoolean("ad_free_active", adFreeActive1).apply();
                NetworkHelper networkHelper = activity.getAppComponent().getNetworkHelper();
                String streamAesKey = response.getStreamAesKey();
                // Dereferences the helper, so a null helper fails here with NullPointerException
                // before the key is set.
                networkHelper.getClass();
                Object keyResult;
                // Any failure from setStreamKey is caught and only logged, so a rejected key does not
                // stop the rest of the bootstrap.
                try {
                    StreamKeyManager.instance.setStreamKey(streamAesKey);
                    keyResult = unit;
                } catch (Throwable e) {
                    keyResult = ResultKt.createFailure(e);
                }
                // keyResult is either Unit or a Result.Failure carrying the thrown exception,
                // which is unwrapped here for logging.
                Throwable keyError = keyResult instanceof Result.Failure ? ((Result.Failure) keyResult).exception : null;
                if (keyError != null) {
                    Log.w("NetworkHelper", "stream_aes_key отклонён: " + keyError.getMessage());
                }
                DualPlayerManager playerManager = activity.playerManager;
                // Both the player manager and the overlay keep their existing settings when the
                // response carries none. An ad already in progress (adStartedAt set) has its
                // progress update rescheduled after the swap.
                if (playerManager != null) {
                    AdSettings managerSettings = response.getAdSettings();
                    if (managerSettings != null) {
                        playerManager.adSettings = managerSettings;
                    }
                    if (playerManager.adStartedAt != null) {
                        playerManager.scheduleProgressUpdate();
                    }
                }
                AdOverlayController adOverlay = activity.adOverlay;
                if (adOverlay != null) {
                    AdSettings overlaySettings = response.getAdSettings();
                    if (overlaySettings != null) {
                        adOverlay.settings = overlaySettings;
                    }
                }
                // The new interval is stored even when paused, but the heartbeat restarts only
                // while the activity is resumed.
                activity.heartbeatIntervalSec = response.getHeartbeatIntervalSec();
                if (activity.resumed) {
                    activity.restartHeartbeat();
                }
                activity.refreshUi();
                // Mid-roll scheduling also happens only while resumed, and after the UI refresh.
                if (activity.resumed) {
                    AdOverlayController overlay = activity.adOverlay;
                    if (overlay != null) {
                        overlay.scheduleMidRoll();
                    }
                }
                // -1 is returned when no id was saved, so a channel is then found only if its id
                // is -1.
                int lastChannelId = activity.getAppComponent().getPlayerPrefs().preferences.getInt("last_channel_id", -1);
                BootstrapResponse response5 = AdultFilter.bootstrap;
                Iterable folders2 = response5 != null ? response5.getFolders() : null;
                Iterable iterable1 = folders2 == null ? emptyList : folders2;
                ArrayList allChannels = new ArrayList<>();
                for (ChannelFolder folder : (Iterable<ChannelFolder>) iterable1) {
                    CollectionsKt.addAll(allChannels, folder.getChannels());
                }
                Channel lastChannel = null;
                int allChannelsSize = allChannels.size();
                // Linear search over all folders; when ids repeat, the first matching channel in
                // folder order wins.
                for (int i = 0; i < allChannelsSize; i++) {
                    Channel candidate = (Channel) allChannels.get(i);
                    if (candidate.getChannelId() == lastChannelId) {
                        lastChannel = candidate;
                        break;
                    }
                }
                BootstrapResponse response6 = AdultFilter.bootstrap;
                List<ChannelFolder> folders3 = response6 != null ? response6.getFolders() : null;
                Iterator iterator = (folders3 != null ? folders3 : emptyList).iterator();
                ChannelFolder firstFolder = null;
                while (iterator.hasNext()) {
                    ChannelFolder folder = (ChannelFolder) iterator.next();
                    // The fallback is the first channel of the first folder not flagged adult.
                    if (!folder.getAdult()) {
                        firstFolder = folder;
                        break;
                    }
                }
                // Stays null when no folder is non-adult or that folder's channel list is null or
                // empty.
                Channel fallback = null;
                if (firstFolder != null) {
                    List<Channel> folderChannels = firstFolder.getChannels();
                    if (folderChannels != null) {
                        fallback = (Channel) CollectionsKt.firstOrNull(folderChannels);
                    }
                }
                // Example: a saved id 42 missing from the catalog falls back to the first
                // non-adult channel; a saved id that is present is used even if its folder is
                // adult.
                if (lastChannel == null) {
                    lastChannel = fallback;
                }
                // With no channel at all, or with a restricted one, the player is reloaded. A
                // non-null channel is then still played, with the second argument true, whereas
                // branch 1 passes false.
                if (lastChannel == null || AdultFilter.isRestricted(lastChannel)) {
                    activity.reloadPlayer();
                }
                if (lastChannel != null) {
                    activity.playChannel(lastChannel, true);
                }
                // A reload requested earlier runs once here and the flag is cleared, so a later
                // bootstrap does not repeat it.
                if (activity.pendingReload) {
                    activity.pendingReload = false;
                    activity.reloadPlayer();
                }
                return unit;
            }
        }
    }
}
