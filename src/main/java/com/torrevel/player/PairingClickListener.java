package com.torrevel.player;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Clicks on the pairing screen of a touch device. Kind 0 (the open button) opens the Telegram bot
 * link of the QR code; any other kind (the code text) copies the pairing code, so it can be pasted
 * into the bot.
 */
public final class PairingClickListener implements View.OnClickListener {
    public final int kind;
    public final PairingActivity activity;

    public PairingClickListener(PairingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PairingActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Only a link to our own bot is opened; findLinkFor gives null for anything else.
                String link = activity.pairingState.findLinkFor(activity.getString(R.string.pairing_open_instructions));
                if (link == null) {
                    return;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens tg:// or t.me links.
                }
                return;
            }
            default: {
                // Nothing to copy before the server sent a code.
                String code = activity.pairingState.code;
                if (code == null) {
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                clipboard.setPrimaryClip(ClipData.newPlainText("pairing code", code));
            }
        }
    }
}
