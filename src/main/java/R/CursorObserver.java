package R;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Forwards content changes to the suggestions adapter owner and refreshes its cursor in place.
 */
public final class CursorObserver extends ContentObserver {

    public final SuggestionsAdapter owner;

    public CursorObserver(SuggestionsAdapter object) {
        super(new Handler());
        owner = object;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        SuggestionsAdapter object = owner;
        // Requeries only when the owner auto-requeries and its cursor is still open; the result is
        // stored as the owner's data-valid flag.
        if (object.isAutoRequery()) {
            Cursor cursor = object.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                object.setDataValid(object.getCursor().requery());
            }

        }
    }
}
