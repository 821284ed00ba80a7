package R;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionFilter extends Filter {

    public SuggestionsAdapter adapter;

    @Override
    public final CharSequence convertResultToString(Object object) {
        return adapter.convertToString((Cursor) object);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        SuggestionsAdapter object = adapter;
        View dropDownView = object.dropDownView;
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
                curs = object.getSuggestions(object.searchable, query);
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
        SuggestionsAdapter object = adapter;
        Cursor preCur = object.getCursor();
        // Skips null results and the cursor already held, so the same cursor is never swapped in
        // again.
        if (results.values != null && results.values != preCur) {
            object.changeCursor((Cursor) results.values);
        }
    }
}
