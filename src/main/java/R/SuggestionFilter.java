/*
 * Filter that runs suggestion queries and hands the resulting cursors to the adapter.
 * performFiltering runs on the Filter's worker thread: it calls the adapter's g with its n and the
 * constraint text, and forces the cursor to load before returning. publishResults runs on the UI
 * thread and passes a new cursor to the adapter's b. convertResultToString turns a chosen row into
 * text through c. The adapter field must be set before any filtering starts.
 */
package R;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import R.c_2;
import o.f1_2;

public final class SuggestionFilter extends Filter {

    public c_2 adapter;

    @Override
    public final CharSequence convertResultToString(Object object) {
        return ((f1_2) adapter).c((Cursor) object);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        f1_2 suggestions = (f1_2) adapter;
        View dropDownView = suggestions.m;
        // A null constraint is queried as the empty string, not skipped.
        String query = constraint == null ? 
            "" : constraint.toString();
        Cursor cursor;
        visible : {
            cursor = null;
            // The query runs only while the drop-down view and its
            // window are both visible; otherwise the result is empty.
            if (dropDownView.getVisibility() != View.VISIBLE) break visible;
            if (dropDownView.getWindowVisibility() != View.VISIBLE) break visible;
            try {
                cursor = suggestions.g(suggestions.n, query);
                if (cursor != null) {
                    // getCount() makes the cursor run its query now
                    cursor.getCount();
                }
            }
            catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        c_2 suggestions = adapter;
        Cursor current = suggestions.e;
        // A null result, or the same cursor already held in e, is ignored, so an unchanged or
        // failed query never replaces the current cursor.
        if (results.values != null && results.values != current) {
            ((f1_2) suggestions).b((Cursor) results.values);
        }
    }
}
