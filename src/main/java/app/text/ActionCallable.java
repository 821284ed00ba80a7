package app.text;

import android.util.Log;

import com.torrevel.player.AdOverlayController;
import com.torrevel.player.DualPlayerManager;
import com.torrevel.player.EpgRefreshCoroutine;
import com.torrevel.player.MainTvPlayerActivity;
import com.torrevel.player.NetworkHelper;
import com.torrevel.player.api.AdSettings;
import com.torrevel.player.api.BootstrapResponse;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;

import catalog.AdultFilter;

import app.torrevel.PlayerPrefs;
import app.torrevel.StreamKeyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * kind selects the action. 0 returns the first match of pattern d in the argument, 1 plays a
 * channel, and any other value applies a bootstrap response to the activity.
 */
public final class ActionCallable implements K1.a_2 {

    public final int kind;
    public final Object receiver;
    public final Object argument;

    public ActionCallable(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0: {
                L1.m_2 task = (L1.m_2) receiver;
                String string = (String) argument;
                Matcher matcher = ((Pattern) task.d).matcher(string);
                L1.h_2.d(matcher, "matcher(...)");
                MatchHolder txt = null;
                // Searches from index 0; the result is null when nothing matches.
                if (matcher.find(0)) {
                    txt = new MatchHolder(matcher, string);
                }
                return txt;
            }
            case 1: {
                MainTvPlayerActivity broadcastReceiver = (MainTvPlayerActivity) receiver;
                Channel channel = (Channel) argument;
                broadcastReceiver.playChannel(channel, false);
                // No result; returns the shared value y1.g_2.c, as the default branch does.
                return y1.g_2.c;
            }
            default: {
                MainTvPlayerActivity ctx = (MainTvPlayerActivity) receiver;
                BootstrapResponse response = (BootstrapResponse) argument;
                y1.g_2 unit = y1.g_2.c;
                List emptyList = z1.o_2.c;
                // The response is stored globally first, because every folder lookup below reads
                // AdultFilter.bootstrap. A null folder list counts as empty.
                AdultFilter.bootstrap = response;
                BootstrapResponse response2 = AdultFilter.bootstrap;
                Iterable folders0 = response2 != null ? response2.getFolders() : null;
                Iterable iterable0 = folders0 == null ? emptyList : folders0;
                ArrayList channels = new ArrayList<>();
                for (ChannelFolder folder : (Iterable<ChannelFolder>) iterable0) {
                    z1.m_2.T(folder.getChannels(), channels);
                }
                BootstrapResponse response3 = AdultFilter.bootstrap;
                List<ChannelFolder> folders1 = response3 != null ? response3.getFolders() : null;
                int folderCount = (folders1 == null ? emptyList : folders1).size();
                int channelCount = channels.size();
                int logoCount = 0;
                int channelsSize = channels.size();
                for (int i = 0; i < channelsSize; i++) {
                    String logoUrl = ((Channel) channels.get(i)).getLogoUrl();
                    // Counts channels whose logo URL is non-null and not rejected by R1.g_2.i0. A
                    // negative count means int overflow and throws.
                    if (logoUrl != null && !R1.g_2.i0(logoUrl) && ++logoCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                int catchupDays = response.getCatchupDays();
                boolean adFreeActive = response.getAdFreeActive();
                AdSettings adSettings = response.getAdSettings();
                // Null when the response has no ad settings, so the log then shows midroll=null.
                Integer midRoll = adSettings != null ? Integer.valueOf(adSettings.getMidRollIntervalSec()) : null;
                Log.i("MainTvPlayer",
                        E.f_2.q(folderCount, channelCount, "Каталог: папок=", ", каналов=", ", логотипов=")
                        .append(logoCount).append(", архив=").append(catchupDays)
                        .append(", без рекламы=").append(adFreeActive)
                        .append(", midroll=").append(midRoll).toString());
                PlayerPrefs playerPrefs = ctx.getComponent().getPlayerPrefs();
                boolean adFreeActive1 = response.getAdFreeActive();
                // apply saves asynchronously, but later reads in this process already see the new
                // value.
                playerPrefs.preferences.edit().putBoolean("ad_free_active", adFreeActive1).apply();
                NetworkHelper networkHelper = ctx.getComponent().getNetworkHelper();
                String streamAesKey = response.getStreamAesKey();
                networkHelper.getClass();
                Object keyResult;
                // Any failure from applyKey is caught and only logged, so a rejected key does not
                // stop the rest of the bootstrap.
                try {
                    StreamKeyManager.INSTANCE.applyKey(streamAesKey);
                    keyResult = unit;
                } catch (Throwable e) {
                    keyResult = android.support.v4.media.session.b_2.l(e);
                }
                Throwable keyError = y1.e_2.a(keyResult);
                if (keyError != null) {
                    Log.w("NetworkHelper", "stream_aes_key отклонён: " + keyError.getMessage());
                }
                DualPlayerManager mgr = ctx.playerManager;
                if (mgr != null) {
                    AdSettings playerManager = response.getAdSettings();
                    // Null ad settings keep the previous ones, both here and in the overlay below.
                    if (playerManager != null) {
                        mgr.adSettings = playerManager;
                    }
                    // Progress updates are rescheduled only when adStartedAt is set.
                    if (mgr.adStartedAt != null) {
                        mgr.scheduleProgressUpdate();
                    }
                }
                AdOverlayController t = ctx.adOverlay;
                if (t != null) {
                    AdSettings overlaySettings = response.getAdSettings();
                    if (overlaySettings != null) {
                        t.settings = overlaySettings;
                    }
                }
                ctx.heartbeatIntervalSec = response.getHeartbeatIntervalSec();
                // The heartbeat restarts with the new interval only while the activity is resumed.
                if (ctx.resumed) {
                    ctx.restartHeartbeat();
                }
                S1.w_2.n(androidx.lifecycle.N_2.d(ctx), null, null, new EpgRefreshCoroutine(ctx, response, null), 3);
                ctx.refreshUi();
                // The mid-roll is scheduled after the UI refresh, and only while resumed.
                if (ctx.resumed) {
                    AdOverlayController overlay = ctx.adOverlay;
                    if (overlay != null) {
                        overlay.scheduleMidRoll();
                    }
                }
                // -1 is returned when no channel was saved. The first channel across all folders
                // with a matching id wins.
                int lastChannelId = ctx.getComponent().getPlayerPrefs().preferences.getInt("last_channel_id", -1);
                BootstrapResponse response5 = AdultFilter.bootstrap;
                Iterable folders2 = response5 != null ? response5.getFolders() : null;
                Iterable iterable1 = folders2 == null ? emptyList : folders2;
                ArrayList allChannels = new ArrayList<>();
                for (ChannelFolder folder : (Iterable<ChannelFolder>) iterable1) {
                    z1.m_2.T(folder.getChannels(), allChannels);
                }
                Channel lastChannel = null;
                int allChannelsSize = allChannels.size();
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
                    // The fallback comes from the first folder not flagged adult, through z1.g_2.Y
                    // on its channel list.
                    if (!folder.getAdult()) {
                        firstFolder = folder;
                        break;
                    }
                }
                Channel fallback = null;
                if (firstFolder != null) {
                    List<Channel> folderChannels = firstFolder.getChannels();
                    if (folderChannels != null) {
                        fallback = (Channel) z1.g_2.Y(folderChannels);
                    }
                }
                if (lastChannel == null) {
                    lastChannel = fallback;
                }
                // reloadPlayer runs when no channel was found or the chosen one is restricted. A
                // restricted channel still goes to playChannel below.
                if (lastChannel == null || AdultFilter.isRestricted(lastChannel)) {
                    ctx.reloadPlayer();
                }
                if (lastChannel != null) {
                    // Passes true here, whereas kind 1 passes false.
                    ctx.playChannel(lastChannel, true);
                }
                // A reload requested earlier runs once here and its flag is cleared. This can
                // follow the reload above.
                if (ctx.pendingReload) {
                    ctx.pendingReload = false;
                    ctx.reloadPlayer();
                }
                return unit;
            }
        }
    }
}
