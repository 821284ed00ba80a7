package R;

import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A cursor adapter of search suggestions shown under dropDownView. CursorObserver,
 * ForwardingObserver and SuggestionFilter keep its cursor and data-valid flag up to date.
 */
public abstract class SuggestionsAdapter extends CursorAdapter {
    public final View dropDownView;
    public final SearchableInfo searchable;

    public SuggestionsAdapter(Context context, View dropDownView, SearchableInfo searchable) {
        // No cursor yet; true turns on auto-requery.
        super(context, null, true);
        this.dropDownView = dropDownView;
        this.searchable = searchable;
    }

    public final boolean isAutoRequery() {
        return mAutoRequery;
    }

    public final void setDataValid(boolean dataValid) {
        mDataValid = dataValid;
    }

    /**
     * Runs the suggestion query of searchable for query on a worker thread; null means no results.
     */
    public abstract Cursor getSuggestions(SearchableInfo searchable, String query);
}
