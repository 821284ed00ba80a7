/*
 * Callback for PIN entry and programme actions, chosen by mode. Mode 0 compares the entered text
 * with the stored adult PIN, which defaults to "0000". On a match it sets the process-wide adult
 * unlock and runs the follow-up action, and otherwise it shows a wrong-PIN toast. Mode 1 opens the
 * programme info for a channel. Any other mode closes the info dialogs and plays the programme
 * through the catch-up callback.
 */
package com.torrevel.player;

import android.widget.Toast;

import com.torrevel.player.api.Channel;

import app.catalog.AdultFilter;
import epg.EpgProgram;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.channels.ProgramInfoDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class PinCheckCallback implements Function1 {
    public final int mode;
    public final Object first;
    public final Object second;

    public PinCheckCallback(int mode, Object obj, Object obj2) {
        this.mode = mode;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0: {
                MainTvPlayerActivity activity = (MainTvPlayerActivity) first;
                Function0 onUnlocked = (Function0) second;
                String entered = (String) obj;
                Intrinsics.checkNotNullParameter(entered, "entered");
                NetworkHelper repository = activity.getAppComponent().getNetworkHelper();
                String storedPin = repository.prefs.preferences.getString("adult_pin", "0000");
                // The comparison is exact and case-sensitive, and a null stored value is treated
                // as "0000".
                if (entered.equals(storedPin != null ? storedPin : "0000")) {
                    // The unlock is set before the follow-up runs, so that action already sees
                    // adult content as allowed.
                    AdultFilter.adultUnlocked = true;
                    onUnlocked.invoke();
                } else {
                    Toast.makeText(activity, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ProgramInfoDialog dialog = (ProgramInfoDialog) first;
                Channel channel = (Channel) second;
                EpgProgram programme = (EpgProgram) obj;
                Intrinsics.checkNotNullParameter(programme, "it");
                dialog.showProgram(channel, programme, true);
                break;
            }
            default: {
                ProgramInfoDialog dialog = (ProgramInfoDialog) first;
                CatchupPlayCallback playCallback = (CatchupPlayCallback) second;
                EpgProgram programme = (EpgProgram) obj;
                Intrinsics.checkNotNullParameter(programme, "it");
                // Dialogs are closed first so playback starts with no dialog covering the player.
                dialog.dismissDialogs();
                playCallback.invoke(programme);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
