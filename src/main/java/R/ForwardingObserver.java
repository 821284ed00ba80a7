/*
 * Data set observer that forwards notifications to one of two targets chosen by kind. For kind 0
 * it sets or clears the target's flag c and then re-broadcasts changed or invalidated. For any
 * other kind it calls f() on the target while its A is showing, and dismisses the target on
 * invalidation.
 */
package R;

import android.database.DataSetObserver;

import o.J0_2;
import o.f1_2;

public final class ForwardingObserver extends DataSetObserver {

    /**
     * Any value other than 0 selects the second branch, so target must be castable to whichever
     * type that branch expects or a ClassCastException follows.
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
                f1_2 adapter = (f1_2) target;
                adapter.c = true;
                adapter.notifyDataSetChanged();
                return;
            }
            default: {
                J0_2 popup = (J0_2) target;
                if (popup.A.isShowing()) {
                    popup.f();
                }
                return;
            }
        }
    }

    @Override
    public final void onInvalidated() {
        switch (kind) {
            case 0: {
                f1_2 adapter = (f1_2) target;
                adapter.c = false;
                adapter.notifyDataSetInvalidated();
                return;
            }
            default:
                ((J0_2) target).dismiss();
                return;
        }
    }
}
