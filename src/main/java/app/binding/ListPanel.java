package app.binding;

import android.view.View;

/**
 * Binding of one list of the browse panel. The list view is the whole binding, so list and root
 * are the same view: a RecyclerView (VerticalGridView in the layout).
 */
public final class ListPanel {
    public final View root;
    public final View list;

    public ListPanel(View root) {
        this.root = root;
        this.list = root;
    }
}
