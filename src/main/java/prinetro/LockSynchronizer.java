/*
 * Provides b_2's operations with plain field access. u and v assign a waiter's next link and
 * thread directly, and i, g and h each compare and replace one SyncState field while holding that
 * state's monitor.
 */
package prinetro;

import android.support.v4.media.session.b_2;

// Compare-and-set done under the state's monitor
public final class LockSynchronizer extends b_2
{
	@Override
	public void u(Waiter waiter, Waiter next)
	{
		waiter.next = next;
	}
	
	@Override
	public boolean i(SyncState state, Waiter expected, Waiter update)
	{
		synchronized (state)
		{
			// The check is by identity; on a mismatch the method returns false and writes nothing.
			if (state.waiters != expected)
			{
				return false;
			}
			
			state.waiters = update;
		}
		
		return true;
	}
	
	@Override
	public void v(Waiter waiter, Thread thread)
	{
		waiter.thread = thread;
	}
	
	@Override
	public boolean g(SyncState state, Listener expected, Listener update)
	{
		synchronized (state)
		{
			if (state.listeners != expected)
			{
				return false;
			}
			
			state.listeners = update;
		}
		
		return true;
	}
	
	@Override
	public boolean h(SyncState state, Object expected, Object update)
	{
		synchronized (state)
		{
			if (state.value != expected)
			{
				return false;
			}
			
			state.value = update;
		}
		
		return true;
	}
}
