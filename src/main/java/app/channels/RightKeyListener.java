package app.channels;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import shared.RowBinding;

public final class RightKeyListener implements View.OnKeyListener {
    public final RowBinding $binding;
    public final boolean $rightKeyEnabled;

    public RightKeyListener(boolean z, RowBinding rowBinding) {
        this.$rightKeyEnabled = z;
        this.$binding = rowBinding;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // DPAD_RIGHT (22) moves focus to the action button on key-down, and only when the button
        // is shown. Otherwise the key is not consumed.
        if (keyCode != 22 || event.getAction() != 0 || !this.$rightKeyEnabled) {
            return false;
        }
        return ((Button) this.$binding.actionButton).requestFocus();
    }
}
