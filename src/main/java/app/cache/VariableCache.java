package app.cache;

import app.solver.LinearVariable;

/**
 * The variables of one linear system, shared by its rows.
 */
public final class VariableCache {
    // Slot i holds the variable whose id is i, or null; the system grows the array as ids rise.
    public LinearVariable[] indexedVariables = new LinearVariable[32];
}
