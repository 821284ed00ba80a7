package app.solver;

import app.cache.VariableCache;

import androidx.constraintlayout.core.ArrayRow;

import java.util.Arrays;

/**
 * A sparse row of weighted variables stored in parallel arrays and chained through nextIndices.
 * Inserts place a node after the last smaller id met on the walk, so the chain stays in ascending
 * id order. A slot whose id is -1 is free for reuse. Fresh slots from allocation or growth hold 0,
 * not -1, and are handed out through tail instead.
 */
public final class WeightedVariableList {

    public final VariableCache cache;

    /**
     * current size of the list.
     */
    public int size = 0;

    /**
     * maximum capacity of the list.
     */
    public int capacity = 8;

    /**
     * array of indices representing each variable contained within the list (unsorted)
     */
    public int[] variableIds = new int[capacity];

    /**
     * array of linked list pointers to the next variable in the list
     */
    public int[] nextIndices = new int[capacity];

    /**
     * array of weights for each variable
     */
    public float[] weights = new float[capacity];

    /**
     * index of the first variable in the linked list.
     */
    public int head = -1;

    /**
     * index of the last used slot in the arrays
     */
    public int tail = -1;

    /**
     * Flag indicating whether the slots have been used up to the end of the arrays
     */
    public boolean isFull = false;

    public final ArrayRow owner;

    public WeightedVariableList(ArrayRow owner, VariableCache cache) {
        this.owner = owner;
        this.cache = cache;
    }

    /**
     * Adds a variable to the weighted linked list and updates its weight.
     *
     * @param variable        the variable to add to the weighted linked list.
     * @param amount          the amount of weight to add to the variable.
     * @param removeFromOwner flag indicating whether to detach the variable from the owner row
     *                        when its weight drops to zero.
     */
    public final void addVariable(LinearVariable variable, float amount, boolean removeFromOwner) {

        // amounts near 0 leave the list unchanged
        if (amount > -0.001f && amount < 0.001f) {
            return;
        }

        // if the head is -1, empty list
        if (head == -1) {
            // An empty list always restarts at slot 0; with head at -1 no live node can occupy it.
            head = 0; // set the head to the first variable
            this.weights[head] = amount; // update the weight
            this.variableIds[head] = variable.id; // update the variable id
            this.nextIndices[head] = -1; // set the next pointer to -1
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!this.isFull) {
                tail++;
                if (tail >= this.variableIds.length) {
                    this.isFull = true;
                    tail = this.variableIds.length - 1;
                }
            }
            return;
        }

        int previousIndex = -1;
        int nodeIndex = head;

        // iterate over the list until we find the variable
        int count = 0;
        while (nodeIndex != -1 && count < size) {
            // if we find the variable, update the weight
            if (this.variableIds[nodeIndex] == variable.id) {
                this.weights[nodeIndex] = this.weights[nodeIndex] + amount;
                // Sums within ±0.001 count as zero. For example, 0.5 plus -0.4995 leaves 0.0005,
                // so the node is unlinked.
                if (this.weights[nodeIndex] > -0.001f && this.weights[nodeIndex] < 0.001f) {
                    this.weights[nodeIndex] = 0;
                } else {
                    return;
                }
                // otherwise, remove the node
                if (nodeIndex == head) {
                    head = this.nextIndices[nodeIndex];
                } else {
                    this.nextIndices[previousIndex] = this.nextIndices[nodeIndex];
                }
                if (removeFromOwner) {
                    variable.removeFromRow(owner);
                }
                this.variableIds[nodeIndex] = -1;
                // Once the list is full, tail marks the slot just freed so the next insert tries
                // it first.
                if (this.isFull) {
                    tail = nodeIndex;
                }
                variable.usageCount--;
                size--;
                return;
            }
            // Tracks the last node with a smaller id; the new node goes right after it.
            if (this.variableIds[nodeIndex] < variable.id) {
                previousIndex = nodeIndex;
            }
            nodeIndex = this.nextIndices[nodeIndex];
            count++;
        }

        // looking for the next available index
        int idx = tail + 1;
        if (this.isFull) {
            // When full, only a freed slot at tail is reused directly; otherwise the code falls
            // through to the scan or to growth.
            idx = this.variableIds[tail] == -1 ? tail : variableIds.length;
        }

        // ensure we're not going out of bounds
        if (idx >= this.variableIds.length && size < this.variableIds.length) {
            // A linear scan finds a slot that removeVariable marked with -1.
            for (int i = 0; i < this.variableIds.length; i++) {
                if (this.variableIds[i] == -1) {
                    idx = i;
                    break;
                }
            }
        }

        // if we couldn't find an available index, resize the arrays
        if (idx >= this.variableIds.length) {
            // Growth doubles the arrays, for example from 8 to 16. The new node takes slot 8, and
            // tail goes to 7 here and then to 8 after the insert. This relies on capacity matching
            // the array length.
            idx = this.variableIds.length;
            this.capacity *= 2;
            this.isFull = false;
            tail = idx - 1;
            this.weights = Arrays.copyOf(this.weights, capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, capacity);
        }

        // add the variable at the next empty index
        this.variableIds[idx] = variable.id;
        this.weights[idx] = amount;
        // If no smaller id was seen, the node becomes the new head.
        if (previousIndex != -1) {
            this.nextIndices[idx] = this.nextIndices[previousIndex];
            this.nextIndices[previousIndex] = idx;
        } else {
            this.nextIndices[idx] = head;
            head = idx;
        }
        variable.usageCount++;
        variable.addToRow(owner);
        size++;
        if (!this.isFull) {
            tail++;
        }
        if (tail >= this.variableIds.length) {
            this.isFull = true;
            tail = this.variableIds.length - 1;
        }
    }


    /**
     * Removes all variables from the list and detaches them from the owner row.
     */
    public final void clear() {
        int currentIndex = head;
        int count = 0;
        while (currentIndex != -1 && count < size) {
            // cache.indexedVariables is indexed by variable id; null entries are skipped here.
            LinearVariable variable = ((LinearVariable[]) cache.indexedVariables)[variableIds[currentIndex]];
            if (variable != null) {
                variable.removeFromRow(owner);
            }
            currentIndex = nextIndices[currentIndex];
            count++;
        }
        // Resetting tail to -1 lets the next inserts refill from slot 0.
        head = -1;
        tail = -1;
        isFull = false;
        size = 0;
    }

    /**
     * @param variable to get the weight of
     * @return the weight of the variable
     */
    public final float getWeight(LinearVariable variable) {
        int currentIndex = head;
        // move to the next variable
        int count = 0;
        while (currentIndex != -1 && count < size) {
            if (variableIds[currentIndex] == variable.id) {
                return weights[currentIndex];
            }
            currentIndex = nextIndices[currentIndex];
            count++;
        }
        // An absent variable reads as 0, the same as one whose weight cancelled out.
        return 0;
    }

    /**
     * Returns the current size of the WeightedVariableList.
     *
     * @return the current size of the list
     */
    public final int getSize() {
        return size;
    }

    /**
     * Get the variable at a specific index in the list.
     *
     * @param index the index of the variable to retrieve.
     * @return the variable at the specified index, or null if the index is out of bounds.
     */
    public final LinearVariable getVariableAt(int index) {
        // index counts positions along the chain in ascending id order, not array slots, so each
        // call walks from head.
        int idx = head;
        int count = 0;
        while (idx != -1 && count < size) {
            if (count == index) {
                return ((LinearVariable[]) cache.indexedVariables)[variableIds[idx]];
            }
            idx = nextIndices[idx];
            count++;
        }
        return null;
    }

    /**
     * Returns the weight of the variable at a specific index in the list.
     *
     * @param index the index of the variable in the list.
     * @return the weight of the variable at the specified index.
     */
    public final float getWeightAt(int index) {
        int idx = head;
        int count = 0;
        while (idx != -1 && count < size) {
            if (count == index) {
                return weights[idx];
            }
            idx = nextIndices[idx];
            count++;
        }
        return 0;
    }

    /**
     * Set the weight of a variable in the list.
     *
     * @param variable the variable to set the weight for.
     * @param amount   the weight value to set.
     */
    public final void setWeight(LinearVariable variable, float amount) {
        // Unlike addVariable, only an exact 0 removes here; tiny nonzero values are stored.
        if (amount == 0) {
            removeVariable(variable, true);
            return;
        }
        // if the head is -1, empty list
        if (head == -1) {
            head = 0;
            this.weights[head] = amount;
            this.variableIds[head] = variable.id;
            this.nextIndices[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!this.isFull) {
                tail++;
                if (tail >= this.variableIds.length) {
                    this.isFull = true;
                    tail = this.variableIds.length - 1;
                }
            }
            return;
        }

        int previousIndex = -1;
        int nodeIndex = head;

        // iterate over the list until we find the variable
        int count = 0;
        while (nodeIndex != -1 && count < size) {
            // if we find the variable, update the weight
            if (this.variableIds[nodeIndex] == variable.id) {
                // An existing entry is overwritten, not added to, and its usage count stays as is.
                this.weights[nodeIndex] = amount;
                return;
            }
            if (this.variableIds[nodeIndex] < variable.id) {
                previousIndex = nodeIndex;
            }
            nodeIndex = this.nextIndices[nodeIndex];
            count++;
        }

        // looking for the next available index
        int idx = tail + 1;
        if (this.isFull) {
            idx = this.variableIds[tail] == -1 ? tail : variableIds.length;
        }

        // ensure we're not going out of bounds
        if (idx >= this.variableIds.length && size < this.variableIds.length) {
            for (int i = 0; i < this.variableIds.length; i++) {
                if (this.variableIds[i] == -1) {
                    idx = i;
                    break;
                }
            }
        }

        // if we couldn't find an available index, resize the arrays
        if (idx >= this.variableIds.length) {
            idx = this.variableIds.length;
            this.capacity *= 2;
            this.isFull = false;
            tail = idx - 1;
            this.weights = Arrays.copyOf(this.weights, capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, capacity);
        }

        // add the variable at the next empty index
        this.variableIds[idx] = variable.id;
        this.weights[idx] = amount;
        if (previousIndex != -1) {
            this.nextIndices[idx] = this.nextIndices[previousIndex];
            this.nextIndices[previousIndex] = idx;
        } else {
            this.nextIndices[idx] = head;
            head = idx;
        }
        variable.usageCount++;
        variable.addToRow(owner);
        size++;
        if (!this.isFull) {
            tail++;
        }
        // A full set of live nodes also marks the list full, so the next insert looks at tail or
        // grows.
        if (size >= this.variableIds.length) {
            this.isFull = true;
        }
        if (tail >= this.variableIds.length) {
            this.isFull = true;
            tail = this.variableIds.length - 1;
        }
    }

    /**
     * Removes a variable from the list and decrements its usage counter.
     *
     * @param variable the variable to be removed.
     * @return the weight the variable had, or 0 if it was not in the list.
     */
    public final float removeVariable(LinearVariable variable, boolean removeFromOwner) {
        int currentIndex = head;
        if (currentIndex == -1) {
            return 0.0f;
        }
        int previousIndex = -1;
        int nextIndex = currentIndex;
        int count = 0;
        while (nextIndex != -1 && count < size) {
            currentIndex = nextIndex;
            if (variableIds[currentIndex] == variable.id) {
                if (currentIndex == head) {
                    head = nextIndices[currentIndex];
                } else {
                    nextIndices[previousIndex] = nextIndices[currentIndex];
                }
                if (removeFromOwner) {
                    variable.removeFromRow(owner);
                }
                variable.usageCount--;
                size--;
                // Marking the slot -1 makes it findable by the free-slot scan in later inserts.
                variableIds[currentIndex] = -1;
                if (isFull) {
                    tail = currentIndex;
                }
                // The weight stays in the array after unlinking, so it is returned from there.
                return weights[currentIndex];
            }
            nextIndex = nextIndices[currentIndex];
            previousIndex = currentIndex;
            count++;
        }
        return 0.0f;
    }

    @Override
    public final String toString() {
        String result = "";
        int currentIndex = head;
        int count = 0;
        while (currentIndex != -1 && count < size) {
            result += " -> ";
            result += weights[currentIndex] + " : ";
            result += ((LinearVariable[]) cache.indexedVariables)[variableIds[currentIndex]];
            currentIndex = nextIndices[currentIndex];
            count++;
        }
        return result;
    }
}
