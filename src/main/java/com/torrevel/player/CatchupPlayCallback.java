/*
 * Callback run with an EPG programme the user picked, which plays that programme as catch-up on
 * the given channel. It proceeds only when a catch-up window exists and the programme has already
 * started. It resolves a stream URL, records channel, index, URL and programme on the activity,
 * and closes the menu, channel list and ads. It then builds a catch-up URL, either by filling the
 * channel's template or by adding utc/lutc query parameters. Finally it switches the player to
 * that URL and shows the info bar.
 */
package com.torrevel.player;

import android.net.Uri;

import com.torrevel.player.api.Channel;

import java.util.List;

import epg.EpgProgram;
import epg.EpgData;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class CatchupPlayCallback implements Function1 {
    public final MainTvPlayerActivity activity;
    public final Channel channel;
    public final int index;

    public CatchupPlayCallback(MainTvPlayerActivity mainTvPlayerActivity, Channel channel, int index) {
        this.activity = mainTvPlayerActivity;
        this.channel = channel;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        MainTvPlayerActivity mainTvPlayerActivity = this.activity;
        Channel channel = this.channel;
        int index = this.index;
        EpgProgram programme = (EpgProgram) obj;
        Intrinsics.checkNotNullParameter(programme, "programme");
        long startMs = programme.start;
        EpgData epgSettings = (EpgData) mainTvPlayerActivity.getAppComponent().getNetworkHelper().epgSettings.getValue();
        Intrinsics.checkNotNullParameter(channel, "channel");
        // A channel's own catch-up window overrides the global default
        int catchupDays = channel.getCatchupDays() > 0 ? channel.getCatchupDays() : epgSettings.defaultCatchupDays;
        // Programmes starting in the future, or a window of 0 days on both channel and settings,
        // leave everything unchanged.
        if (catchupDays > 0 && startMs < System.currentTimeMillis()) {
            String streamUrl = mainTvPlayerActivity.currentStreamUrl;
            // The known stream URL is only reused when it belongs to this channel
            if (streamUrl != null) {
                Channel currentChannel = mainTvPlayerActivity.currentChannel;
                if (currentChannel == null || currentChannel.getChannelId() != channel.getChannelId()) {
                    streamUrl = null;
                }
            }
            // If no URL can be resolved, the callback returns before any activity state changes.
            if (streamUrl == null && (streamUrl = mainTvPlayerActivity.resolveStreamUrl(channel)) == null) {
                return Unit.INSTANCE;
            }
            // State is stored before switching, so the info bar shown afterwards reads this
            // channel and programme.
            mainTvPlayerActivity.channelIndex = index;
            mainTvPlayerActivity.currentChannel = channel;
            mainTvPlayerActivity.currentStreamUrl = streamUrl;
            mainTvPlayerActivity.currentProgramme = programme;
            mainTvPlayerActivity.setMenuVisible(false);
            mainTvPlayerActivity.hideChannelList();
            AdOverlayController adOverlayController = mainTvPlayerActivity.adOverlay;
            if (adOverlayController != null) {
                adOverlayController.hideAll();
            }
            DualPlayerManager dualPlayerManager = mainTvPlayerActivity.playerManager;
            if (dualPlayerManager != null) {
                long startSec = startMs / 1000;
                long nowSec = System.currentTimeMillis() / 1000;
                // Example: start 3600000 ms and end 3630000 ms give startSec 3600 and durationSec
                // 30, which is raised to 60 below. A now of 7200 s gives offsetSec 3600.
                int durationSec = (int) ((programme.end - startMs) / 1000);
                if (durationSec < 0) {
                    durationSec = 0;
                }
                // The duration placed in templates is never below 60 seconds, even for a programme
                // with an end before its start.
                int minDurationSec = durationSec >= 60 ? durationSec : 60;
                long offsetSec = nowSec - startSec;
                if (offsetSec < 0) {
                    offsetSec = 0;
                }
                String catchupSource = channel.getCatchupSource();
                String catchupUrl;
                if (catchupSource == null || StringsKt.isBlank(catchupSource)) {
                    // No template: put the time range into the stream URL's query
                    Uri uri = Uri.parse(streamUrl);
                    // The query is cleared and rebuilt so that old utc/lutc values are replaced,
                    // not duplicated. All other parameters keep their order and every repeated
                    // value.
                    Uri.Builder builder = uri.buildUpon().clearQuery();
                    for (String name : uri.getQueryParameterNames()) {
                        if (!Intrinsics.areEqual(name, "utc") && !Intrinsics.areEqual(name, "lutc")) {
                            List<String> queryParameters = uri.getQueryParameters(name);
                            Intrinsics.checkNotNullExpressionValue(queryParameters, "getQueryParameters(...)");
                            for (String value : queryParameters) {
                                builder.appendQueryParameter(name, value);
                            }
                        }
                    }
                    // utc is the programme start in seconds and lutc the current time in seconds.
                    builder.appendQueryParameter("utc", String.valueOf(startSec));
                    builder.appendQueryParameter("lutc", String.valueOf(nowSec));
                    catchupUrl = builder.build().toString();
                    Intrinsics.checkNotNullExpressionValue(catchupUrl, "toString(...)");
                } else {
                    // The "${...}" forms are replaced before their "{...}" twins, else "${utc}"
                    // would become "$" plus the number. Matching is case-sensitive, and ${start},
                    // ${utc} and ${timestamp} all take startSec. ${stream} goes last, so
                    // placeholder-like text inside the stream URL itself is not filled.
                    catchupUrl = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(catchupSource,
                            "${start}", String.valueOf(startSec), false), "${utc}", String.valueOf(startSec), false), "{utc}",
                            String.valueOf(startSec), false), "${timestamp}", String.valueOf(startSec), false), "${duration}",
                            String.valueOf(minDurationSec), false), "{duration}", String.valueOf(minDurationSec), false), "${offset}",
                            String.valueOf(offsetSec), false), "{offset}", String.valueOf(offsetSec), false), "${lutc}",
                            String.valueOf(nowSec), false), "{lutc}", String.valueOf(nowSec), false), "${stream}", streamUrl, false);
                }
                DualPlayerManager.switchChannel$default(dualPlayerManager, channel, catchupUrl, null, 8);
            }
            // The info bar is shown even if no player manager exists, as long as the programme
            // qualified.
            mainTvPlayerActivity.showInfoBar();
        }
        return Unit.INSTANCE;
    }
}
