/*
 * Lets the search field confirm its dialog from the keyboard. It clicks the dialog's positive
 * button when the IME search action fires or Enter is released. Enter presses and every other
 * action or key return false, so the EditText handles them normally.
 */
package app.channels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class DialogEnterListener implements TextView.OnEditorActionListener {
    public final AlertDialog dialog;

    public DialogEnterListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // IME search action or Enter key release confirms the dialog
        if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP)) {
            return false;
        }
        // The positive button's listener runs the search.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return true;
    }
}
