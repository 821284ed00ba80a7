package app.appcompat;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * What the hover handling of a cascading menu popup works on: the handler of delayed submenu
 * actions, the open menus from the root down, and the flag that closes a submenu without delay.
 */
public final class CascadingMenuPopup {
    public final Handler mSubMenuHoverHandler = new Handler(Looper.getMainLooper());
    public final List<MenuInfo> mShowingMenus = new ArrayList<>();
    public boolean mShouldCloseImmediately;

    /**
     * One open menu of the cascade.
     */
    public static final class MenuInfo {
        public final MenuBuilder menu;

        public MenuInfo(MenuBuilder menu) {
            this.menu = menu;
        }
    }
}
