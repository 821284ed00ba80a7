package app.channels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import databinding.DialogBinding;
import kotlin.jvm.internal.Ref;

/**
 * DPAD_LEFT (21) and DPAD_RIGHT (22) page the text up (FOCUS_UP, 33) or down (FOCUS_DOWN, 130).
 * DPAD_DOWN (20) closes the dialog.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final Dialog $dialog;
    public final Ref.BooleanRef $keyHeld;
    public final DialogBinding $binding;

    public BackKeyListener(Ref.BooleanRef keyState, Dialog dialog, DialogBinding dialogBinding) {
        this.$keyHeld = keyState;
        this.$dialog = dialog;
        this.$binding = dialogBinding;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i2, KeyEvent event) {
        Ref.BooleanRef keyState = this.$keyHeld;
        if (i2 != 20) {
            if (i2 == 21 || i2 == 22) {
                // Only the key-down pages. The matching up event is still consumed.
                if (event.getAction() != 0) {
                    return true;
                }
                int i3 = i2 == 22 ? 130 : 33;
                this.$binding.scrollView.pageScroll(i3);
                return true;
            }
            // Any other key falls through to the dialog's default handling.
            return false;
        }
        // Dismiss only on a down press that started inside this dialog
        if (event.getAction() == 0 && event.getRepeatCount() == 0) {
            keyState.element = true;
        }
        // The dialog closes on release, but never when the system cancelled the key.
        if (event.getAction() == 1 && keyState.element && !event.isCanceled()) {
            this.$dialog.dismiss();
        }
        return true;
    }
}
