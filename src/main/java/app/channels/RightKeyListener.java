package app.channels;

import android.view.KeyEvent;
import android.view.View;

import shared.RowBinding;

public final class RightKeyListener implements View.OnKeyListener {
    public final RowBinding binding;
    public final boolean rightKeyEnabled;

    public RightKeyListener(boolean rightKeyEnabled, RowBinding binding) {
        this.rightKeyEnabled = rightKeyEnabled;
        this.binding = binding;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // DPAD_RIGHT moves focus to the action button on key-down, and only when the button
        // is shown. Otherwise the key is not consumed.
        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN || !this.rightKeyEnabled) {
            return false;
        }
        return this.binding.actionButton.requestFocus();
    }
}
