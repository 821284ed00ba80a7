package app.actionview;

import android.content.Context;

import androidx.appcompat.view.SupportActionModeWrapper;

/**
 * A support action mode shown to framework callbacks as a framework ActionMode.
 */
public final class ActionModeWrapper extends SupportActionModeWrapper {
    public ActionModeWrapper(Context context, androidx.appcompat.view.ActionMode mode) {
        super(context, mode);
    }
}
