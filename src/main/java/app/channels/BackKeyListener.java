/*
 * Key listener for the programme dialog. Left and right page its scroll view, and a full DPAD_DOWN
 * press followed by its release closes it. Other keys fall through to the dialog.
 */
package app.channels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import databinding.DialogBinding;
import kotlin.jvm.internal.Ref;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final Dialog dialog;
    /**
     * Shared with the caller. It is set on the first DPAD_DOWN key-down and read on key-up.
     */
    public final Ref.BooleanRef keyHeld;
    public final DialogBinding binding;

    public BackKeyListener(Ref.BooleanRef keyHeld, Dialog dialog, DialogBinding binding) {
        this.keyHeld = keyHeld;
        this.dialog = dialog;
        this.binding = binding;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        Ref.BooleanRef keyState = this.keyHeld;
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Key-ups are consumed without scrolling. A held key still arrives as ACTION_DOWN
                // repeats, and each repeat pages again.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // RIGHT pages down (FOCUS_DOWN) and LEFT pages up (FOCUS_UP).
                int direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_DOWN : View.FOCUS_UP;
                this.binding.scrollView.pageScroll(direction);
                return true;
            }
            return false;
        }
        // Dismiss only on a down press that started inside this dialog
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            keyState.element = true;
        }
        // A canceled release, or one with no matching press, leaves the dialog open. DPAD_DOWN is
        // consumed either way.
        if (event.getAction() == KeyEvent.ACTION_UP && keyState.element && !event.isCanceled()) {
            this.dialog.dismiss();
        }
        return true;
    }
}
