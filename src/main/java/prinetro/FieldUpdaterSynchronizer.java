/*
 * Implements b_2's five operations on Waiter and SyncState objects with
 * AtomicReferenceFieldUpdater instances supplied by the caller. u and v store a waiter's next link
 * and thread with lazySet, an ordered store that costs less than a volatile write. i, g and h
 * compare and set a state's waiter head, listener and value fields. Each returns true on success,
 * and returns false only after rereading the field and finding something other than expected.
 */
package prinetro;

import android.support.v4.media.session.b_2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

// Compare-and-set through field updaters; each loop retries while the field still holds the expected value
public final class FieldUpdaterSynchronizer extends b_2
{
	public final AtomicReferenceFieldUpdater threadUpdater;
	public final AtomicReferenceFieldUpdater nextUpdater;
	public final AtomicReferenceFieldUpdater headUpdater;
	public final AtomicReferenceFieldUpdater listenerUpdater;
	public final AtomicReferenceFieldUpdater valueUpdater;
	
	/**
	 * Each updater must target the field its method writes; the parameter order is thread, next,
	 * head, listener, value.
	 */
	public FieldUpdaterSynchronizer(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater listenerUpdater, AtomicReferenceFieldUpdater valueUpdater)
	{
		super();
		
		this.threadUpdater = threadUpdater;
		this.nextUpdater = nextUpdater;
		this.headUpdater = headUpdater;
		this.listenerUpdater = listenerUpdater;
		this.valueUpdater = valueUpdater;
	}
	
	@Override
	public void u(Waiter element, Waiter next)
	{
		this.nextUpdater.lazySet(element, next);
	}
	
	@Override
	public boolean i(SyncState ref, Waiter expected, Waiter update)
	{
		AtomicReferenceFieldUpdater<SyncState, Waiter> updater;
		do
		{
			updater = this.headUpdater;
			// The match is by reference identity, so an equal but distinct object counts as a
			// mismatch.
			if (updater.compareAndSet(ref, expected, update))
			{
				return true;
			}
		}
		while (updater.get(ref) == expected);
		
		return false;
	}
	
	@Override
	public void v(Waiter waiter, Thread thread)
	{
		this.threadUpdater.lazySet(waiter, thread);
	}
	
	@Override
	public boolean g(SyncState ref, Listener expected, Listener update)
	{
		AtomicReferenceFieldUpdater<SyncState, Listener> updater;
		do
		{
			updater = this.listenerUpdater;
			if (updater.compareAndSet(ref, expected, update))
			{
				return true;
			}
		}
		while (updater.get(ref) == expected);
		
		return false;
	}
	
	@Override
	public boolean h(SyncState ref, Object expected, Object update)
	{
		AtomicReferenceFieldUpdater<SyncState, Object> updater;
		do
		{
			updater = this.valueUpdater;
			if (updater.compareAndSet(ref, expected, update))
			{
				return true;
			}
		}
		while (updater.get(ref) == expected);
		
		return false;
	}
}
