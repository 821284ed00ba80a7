/*
 * Content observer that, on any change (including ones it caused itself), requeries the owner's
 * cursor e while the owner's flag d is set and that cursor is open. The boolean that requery
 * returns is stored in the owner's field c.
 */
package R;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import R.c_2;
import o.f1_2;

public final class CursorObserver extends ContentObserver {

    public final f1_2 owner;

    public CursorObserver(f1_2 adapter) {
        // The no-argument Handler binds to the looper of the constructing thread, so onChange runs
        // on that thread.
        super(new Handler());
        owner = adapter;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        c_2 adapter = owner;
        if (adapter.d) {
            Cursor cursor = adapter.e;
            if (cursor != null && !cursor.isClosed()) {
                adapter.c = adapter.e.requery();
            }

        }
    }
}
