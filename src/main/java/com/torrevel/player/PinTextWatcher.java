/*
 * Checks the PIN field after each edit and accepts a code of exactly four ASCII digits, but only
 * while the dialog is showing and the activity is not closing. On acceptance it hides the soft
 * keyboard, dismisses the dialog, then hands the code to the callback, so the callback runs after
 * the dialog is gone. Shorter, longer or non-digit input is ignored until later edits complete it.
 */
package com.torrevel.player;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import kotlin.jvm.functions.Function1;

/**
 * Watches PIN input; once four digits are entered it hides the keyboard,
 * dismisses the dialog and passes the code on.
 */
public final class PinTextWatcher implements TextWatcher {

    public final AlertDialog dialog;
    public final MainTvPlayerActivity activity;
    public final EditText codeInput;
    public final Function1 onComplete;

    public PinTextWatcher(AlertDialog dialog, MainTvPlayerActivity activity, EditText codeInput, Function1 onComplete) {
        this.dialog = dialog;
        this.activity = activity;
        this.codeInput = codeInput;
        this.onComplete = onComplete;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A null Editable is treated as an empty string, which never reaches four characters.
        String code = editable != null ? editable.toString() : null;
        if (code == null) {
            code = "";
        }
        // Once the dialog is dismissed, isShowing is false, so later edits can't pass the code on
        // a second time.
        if (dialog.isShowing() && !activity.isShuttingDown && !activity.isFinishing()) {
            if (code.length() == 4) {
                boolean digitsOnly = true;
                for (int i = 0; i < code.length(); i++) {
                    char c = code.charAt(i);
                    // ':' follows '9' in ASCII, so only '0' to '9' pass. For "12a4" the loop stops
                    // at index 2 and the code is rejected.
                    if ('0' <= c && c < ':') {
                        digitsOnly = true;
                    } else {
                        digitsOnly = false;
                        break;
                    }
                }
                if (digitsOnly) {
                    // If the service is missing or of another type, imm is null and only hiding
                    // the keyboard is skipped.
                    Object systemService = activity.getSystemService("input_method");
                    InputMethodManager imm = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    }

                    dialog.dismiss();
                    onComplete.invoke(code);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
