package com.torrevel.player;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;

import Z1.q_2;
import Z1.f_2;

/**
 * Tracks in-flight callbacks. After a permanent cancel, every new callback is cancelled at once
 * instead of tracked.
 */
public final class RequestTracker extends q_2 {
    public boolean canceled;
    public final LinkedHashSet requests = new LinkedHashSet();

    @Override // Z1.q_2
    public final synchronized void a(e2.i callback) {
        this.requests.remove(callback);
    }

    @Override // Z1.q_2
    public final synchronized void b(e2.i callback, IOException iOException) {
        this.requests.remove(callback);
    }

    @Override // Z1.q_2
    public final synchronized void c(e2.i callback) {
        if (this.canceled) {
            callback.d();
        } else {
            this.requests.add(callback);
        }
    }

    public final void cancelAll(boolean permanent) {
        Iterable snapshot;
        synchronized (this) {
            // A non-permanent cancel stops current requests only; later ones are still tracked.
            if (permanent) {
                this.canceled = true;
            }
            snapshot = z1.g_2.h0(this.requests);
        }
        // d() runs after the lock is released.
        Iterator it = snapshot.iterator();
        while (it.hasNext()) {
            ((e2.i) ((f_2) it.next())).d();
        }
    }
}
