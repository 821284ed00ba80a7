package app.appcompat;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * An action menu presenter as its menu callbacks see it: its own menu and the callback that
 * closing and submenu events go on to.
 */
public final class ActionMenuPresenter {
    public MenuBuilder mMenu;
    public MenuPresenter.Callback callback;
}
