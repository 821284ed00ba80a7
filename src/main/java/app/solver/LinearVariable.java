package app.solver;

import androidx.constraintlayout.core.ArrayRow;

import java.util.ArrayList;

/**
 * A variable of a linear system: its id, the number of row entries that use it, its goal strength
 * at each of the nine strength levels, and the rows it belongs to.
 */
public final class LinearVariable {
    public int id = -1;
    public int usageCount;
    public final float[] values = new float[9];
    public final ArrayList<ArrayRow> rows = new ArrayList<>();

    // A row is listed once, however often it is added.
    public void addToRow(ArrayRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public void removeFromRow(ArrayRow row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}
