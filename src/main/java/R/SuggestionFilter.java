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
        f1_2 object = (f1_2) adapter;
        View dropDownView = object.m;
        String query = constraint == null ? 
            "" : constraint.toString();
        Cursor curs;
        visible : {
            curs = null;
            // A value of 0 is View.VISIBLE. The query runs only while the drop-down view and its
            // window are both visible; otherwise the result is empty.
            if (dropDownView.getVisibility() != 0) break visible;
            if (dropDownView.getWindowVisibility() != 0) break visible;
            try {
                curs = object.g(object.n, query);
                if (curs != null) {
                    // getCount() makes the cursor run its query now
                    curs.getCount();
                }
            }
            catch (RuntimeException e) {
                // A failing query is logged and treated as no results rather than ending the
                // filter.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                curs = null;
            }
        }
        FilterResults objRes = new FilterResults();
        if (curs != null) {
            objRes.count = curs.getCount();
            objRes.values = curs;
        } else {
            objRes.count = 0;
            objRes.values = null;
        }
        return objRes;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        c_2 object = adapter;
        Cursor preCur = object.e;
        // Skips null results and the cursor already held in e, so the same cursor is never swapped
        // in again.
        if (results.values != null && results.values != preCur) {
            ((f1_2) object).b((Cursor) results.values);
        }
    }
}
