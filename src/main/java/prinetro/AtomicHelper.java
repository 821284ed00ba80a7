package prinetro;

/**
 * The atomic steps of a future's state (SyncState): plain stores into a waiter, and compare-and-set
 * of the waiter stack head, the listener stack head and the result value. Each compare-and-set
 * returns false, writing nothing, when the field no longer holds the expected value.
 */
public abstract class AtomicHelper {
	public abstract void putThread(Waiter waiter, Thread thread);

	public abstract void putNext(Waiter waiter, Waiter next);

	public abstract boolean casWaiters(SyncState state, Waiter expected, Waiter update);

	public abstract boolean casListeners(SyncState state, Listener expected, Listener update);

	public abstract boolean casValue(SyncState state, Object expected, Object update);
}
