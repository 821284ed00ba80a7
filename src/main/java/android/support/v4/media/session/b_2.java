package android.support.v4.media.session;

import prinetro.Listener;
import prinetro.SyncState;
import prinetro.Waiter;

/**
 * The atomic steps of a future's state (SyncState): v and u store a waiter's thread and next
 * waiter; i, g and h compare-and-set the waiter stack head, the listener stack head and the result
 * value, returning false and writing nothing when the field no longer holds the expected value.
 */
public abstract class b_2 {
	public abstract void v(Waiter waiter, Thread thread);

	public abstract void u(Waiter waiter, Waiter next);

	public abstract boolean i(SyncState state, Waiter expected, Waiter update);

	public abstract boolean g(SyncState state, Listener expected, Listener update);

	public abstract boolean h(SyncState state, Object expected, Object update);
}
