package o;

import android.app.SearchableInfo;
import android.database.Cursor;
import android.view.View;

import R.c_2;

/**
 * The adapter of search suggestions shown under the drop-down view m: g runs the suggestion query
 * of the searchable n, c gives the text of a suggestion row, and b swaps in a new cursor.
 */
public abstract class f1_2 extends c_2 {
    public View m;
    public SearchableInfo n;

    // Runs on a worker thread; null means no results.
    public abstract Cursor g(SearchableInfo searchable, String query);

    public abstract CharSequence c(Cursor cursor);

    /**
     * Swaps in cursor, tells the observers and closes the cursor it replaces.
     */
    public void b(Cursor cursor) {
        Cursor old = e;
        if (cursor == old) return;
        e = cursor;
        c = cursor != null;
        if (c) notifyDataSetChanged(); else notifyDataSetInvalidated();
        if (old != null) old.close();
    }
}
