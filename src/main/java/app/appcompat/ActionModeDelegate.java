package app.appcompat;

import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * The action mode state of an activity window, ended by MultiTypeHolder.finishActionMode.
 */
public abstract class ActionModeDelegate {
    // The popup that shows the action mode bar, or null when the bar sits in the layout
    public PopupWindow actionModeView;
    public Window window;
    // Shows actionModeView; posted on the decor view
    public Runnable cleanupRunnable;
    public ActionBarContextView actionModeBar;
    // The running fade of actionModeBar, or null
    public ViewPropertyAnimatorCompat fadeAnimation;
    public ActionMode actionMode;
    public ViewGroup actionModeContainer;

    /**
     * Runs once the action mode is gone, so the window stops treating Back as ending it.
     */
    public abstract void finishActionModeCleanup();
}
