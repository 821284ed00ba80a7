package R;

import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * A list adapter over a cursor: e is the cursor, c tells whether its data is valid, and d whether
 * a content change requeries it (CursorObserver).
 */
public abstract class c_2 extends BaseAdapter {
    public boolean c;
    public boolean d;
    public Cursor e;
}
