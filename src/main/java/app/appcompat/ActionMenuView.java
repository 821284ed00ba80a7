package app.appcompat;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * An action menu view as its menu callbacks see it: the listener of item clicks and the callback
 * of menu mode changes.
 */
public final class ActionMenuView {
    public androidx.appcompat.widget.ActionMenuView.OnMenuItemClickListener mOnMenuItemClickListener;
    public MenuBuilder.Callback mMenuBuilderCallback;
}
