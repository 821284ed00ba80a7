package prinetro;

/**
 * The state of a future: its result value (null while pending), and the stacks of listeners and
 * waiters to release on completion. Volatile so field updaters can reach the fields.
 */
public class SyncState {
	public volatile Object value;
	public volatile Listener listeners;
	public volatile Waiter waiters;
}
