package app.actionmode;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;

import androidx.collection.SimpleArrayMap;

import app.actionview.ActionModeWrapper;

/**
 * Lets a framework ActionMode.Callback serve support action modes: each support mode is wrapped
 * once (wrapActionMode), and menuMap keeps one wrapped menu per native menu.
 */
public final class CallbackWrapper {
    // The framework ActionMode.Callback
    public final Object callback;
    public final Object context;
    // Native menu to its wrapper
    public final Object menuMap = new SimpleArrayMap<Menu, Menu>();
    private final SimpleArrayMap<androidx.appcompat.view.ActionMode, ActionModeWrapper> wrappers = new SimpleArrayMap<>();

    public CallbackWrapper(Context context, ActionMode.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public ActionModeWrapper wrapActionMode(androidx.appcompat.view.ActionMode mode) {
        ActionModeWrapper wrapper = wrappers.get(mode);
        if (wrapper == null) {
            wrapper = new ActionModeWrapper((Context) context, mode);
            wrappers.put(mode, wrapper);
        }
        return wrapper;
    }
}
