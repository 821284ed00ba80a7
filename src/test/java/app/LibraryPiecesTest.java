/*
 * Robolectric tests that drive library pieces directly: a line iterator, regex match stepping, the
 * solver's weighted variable list, the search suggestion filter with an f1_2 adapter, and the
 * future synchronizer's value and waiter stacks. Each test builds its objects by hand, runs the
 * piece on the test thread and then checks the state it left behind.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchableInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.constraintlayout.core.ArrayRow;

import app.cache.VariableCache;
import app.solver.LinearVariable;
import app.solver.WeightedVariableList;
import app.text.MatchHolder;
import app.text.MultiIterator;
import app.text.NextMatchFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.f1_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prinetro.LockSynchronizer;
import prinetro.SyncState;
import prinetro.Waiter;

import R.SuggestionFilter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPiecesTest {

    @Test
    public void lineIteratorYieldsEachLineOfAMultiLineText() {
        List<Object> lines = new ArrayList<>();
        // The text mixes \n, \r\n and a lone \r. Each counts as one break, so "two" comes out
        // without a stray \r and there are four lines.
        MultiIterator it = new MultiIterator("one\ntwo\r\nthree\rfour");
        while (it.hasNext()) lines.add(it.next());
        assertEquals(List.of("one", "two", "three", "four"), lines);
    }

    @Test
    public void nextMatchFunctionWalksSuccessiveMatches() {
        String input = "a1b22c333";
        Matcher first = Pattern.compile("[0-9]+").matcher(input);
        assertTrue(first.find());
        List<String> found = new ArrayList<>();
        // The first find must succeed before a holder is made. NEXT returns the holder for the
        // next match, or null after "333", which ends the loop.
        for (MatchHolder m = new MatchHolder(first, input); m != null; m = (MatchHolder) NextMatchFunction.NEXT.invoke(m)) {
            found.add(m.matcher.group());
        }
        assertEquals(List.of("1", "22", "333"), found);
    }

    @Test
    public void variableListAddsUpdatesAndRemovesWeightsInOrder() {
        VariableCache cache = new VariableCache();
        LinearVariable a = variable(cache, 3), b = variable(cache, 1), c = variable(cache, 2);
        // The list belongs to the row and finds variables through the cache.
        WeightedVariableList list = new WeightedVariableList(new ArrayRow(), cache);
        list.addVariable(a, 1f, true);
        list.addVariable(b, 2f, true);
        // setWeight puts c in the list with weight 4, so three variables are present.
        list.setWeight(c, 4f);
        // Adding a variable that is already present sums its weights: 2 + 0.5 = 2.5, and the size
        // stays 3.
        list.addVariable(b, 0.5f, true);
        assertEquals(3, list.getSize());
        assertEquals(2.5f, list.getWeight(b), 0f);
        // Kept in ascending id order: 1, 2, 3.
        assertSame(b, list.getVariableAt(0));
        assertSame(c, list.getVariableAt(1));
        assertSame(a, list.getVariableAt(2));
        // Removing c returns the weight it had, 4.
        assertEquals(4f, list.removeVariable(c, true), 0f);
        // a's weight 1 plus -1 is zero, so a leaves the list and only b is left.
        list.addVariable(a, -1f, true);
        assertEquals(1, list.getSize());
        assertSame(b, list.getVariableAt(0));
    }

    /**
     * The variable is registered at its id in the cache's indexed array, which must have room for
     * ids up to 3.
     */
    private static LinearVariable variable(VariableCache cache, int id) {
        LinearVariable v = new LinearVariable();
        v.id = id;
        cache.indexedVariables[id] = v;
        return v;
    }

    @Test
    public void suggestionFilterRunsItsQueryAndSwapsTheCursor() {
        // The query runs only while the drop-down and its window are visible.
        View dropDown = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public int getWindowVisibility() {
                return VISIBLE;
            }
        };
        List<String> queries = new ArrayList<>();
        // Suggestions records every query it is asked, so the test can prove that the filter
        // called g.
        f1_2 adapter = new Suggestions(queries);
        adapter.m = dropDown;
        SuggestionFilter filter = new SuggestionFilter();
        filter.adapter = adapter;
        // performFiltering runs g with "cat", and publishResults hands the cursor to the adapter's
        // b.
        Object[] countAndValues = FilterBridge.filterAndPublish(filter, "cat");
        assertEquals(List.of("cat"), queries);
        // The cursor has two rows, "cats" and "catfish", so the count is 2.
        assertEquals(2, countAndValues[0]);
        assertSame(countAndValues[1], adapter.e);
        // b sets c to true because the new cursor is not null.
        assertTrue(adapter.c);
        // convertResultToString goes through the adapter's c, which reads column 1 of the first
        // row: "cat" + "s".
        assertEquals("cats", filter.convertResultToString(adapter.e).toString());
    }

    // FilterResults is visible only inside Filter subclasses.
    private abstract static class FilterBridge extends Filter {
        /**
         * Both steps run on the calling thread, with no worker thread as in Filter.filter.
         */
        static Object[] filterAndPublish(SuggestionFilter filter, String query) {
            FilterResults results = filter.performFiltering(query);
            filter.publishResults(query, results);
            return new Object[]{results.count, results.values};
        }
    }

    private static final class Suggestions extends f1_2 {
        final List<String> queries;

        Suggestions(List<String> queries) {
            this.queries = queries;
        }

        @Override
        public Cursor g(SearchableInfo searchable, String query) {
            queries.add(query);
            // The _id column comes first, and c reads the text from column 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "text"});
            cursor.addRow(new Object[]{1, query + "s"});
            cursor.addRow(new Object[]{2, query + "fish"});
            return cursor;
        }

        @Override
        public CharSequence c(Cursor cursor) {
            cursor.moveToFirst();
            return cursor.getString(1);
        }

        /**
         * The count follows the current cursor e and is 0 before any cursor is swapped in.
         */
        @Override public int getCount() { return e == null ? 0 : e.getCount(); }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
    }

    @Test
    public void synchronizerCompletesOnceAndStacksWaiters() {
        LockSynchronizer sync = new LockSynchronizer();
        SyncState state = new SyncState();
        // Completing sets the value once; a second completion that expects no value fails.
        assertTrue(sync.h(state, null, "done"));
        assertFalse(sync.h(state, null, "cancelled"));
        assertEquals("done", state.value);
        Waiter first = new Waiter();
        Waiter second = new Waiter();
        // v records the thread on second, and u links second.next to first.
        sync.v(second, Thread.currentThread());
        sync.u(second, first);
        // i swaps the head of the waiter stack: null to first, then first to second. A third swap
        // that expects first fails because second is now the head.
        assertTrue(sync.i(state, null, first));
        assertTrue(sync.i(state, first, second));
        assertFalse(sync.i(state, first, null));
        assertSame(second, state.waiters);
        assertSame(first, state.waiters.next);
        assertSame(Thread.currentThread(), second.thread);
        // Only second had a thread set, so first's thread stays null.
        assertNull(first.thread);
    }
}
