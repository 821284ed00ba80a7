package R;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;

public final class ForwardingObserver extends DataSetObserver {

    /**
     * A kind of 0 forwards to a SuggestionsAdapter, and any other value to a ListPopupWindow;
     * target must be of that type or the cast throws.
     */
    public final int kind;
    public final Object target;

    public ForwardingObserver(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch (kind) {
            case 0: {
                SuggestionsAdapter object = (SuggestionsAdapter) target;
                object.setDataValid(true);
                object.notifyDataSetChanged();
                return;
            }
            default: {
                ListPopupWindow popup = (ListPopupWindow) target;
                // The popup is refreshed only while it is showing, and an invalidation dismisses it
                // instead.
                if (popup.isShowing()) {
                    popup.show();
                }
                return;
            }
        }
    }

    @Override
    public final void onInvalidated() {
        switch (kind) {
            case 0: {
                SuggestionsAdapter object = (SuggestionsAdapter) target;
                object.setDataValid(false);
                object.notifyDataSetInvalidated();
                return;
            }
            default:
                ((ListPopupWindow) target).dismiss();
                return;
        }
    }
}
