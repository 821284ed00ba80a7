package prinetro;

/**
 * A thread blocked on a future, in the future's stack of waiters. Volatile so field updaters can
 * reach the fields.
 */
public final class Waiter {
	public volatile Thread thread;
	public volatile Waiter next;
}
