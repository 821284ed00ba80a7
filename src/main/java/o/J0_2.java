package o;

import android.widget.PopupWindow;

/**
 * A list popup: A is its window, and f() shows it again with the current list.
 */
public class J0_2 {
    public final PopupWindow A;

    public J0_2(PopupWindow popup) {
        this.A = popup;
    }

    public void f() {
        A.update();
    }

    public void dismiss() {
        A.dismiss();
    }
}
