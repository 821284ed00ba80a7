package com.torrevel.player;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Tracks in-flight calls. After a permanent cancel, every new call is cancelled at once
 * instead of tracked.
 */
public final class RequestTracker extends EventListener {
    public boolean canceled;
    public final LinkedHashSet requests = new LinkedHashSet();

    @Override // okhttp3.EventListener
    public final synchronized void callEnd(Call call) {
        this.requests.remove(call);
    }

    @Override // okhttp3.EventListener
    public final synchronized void callFailed(Call call, IOException iOException) {
        this.requests.remove(call);
    }

    @Override // okhttp3.EventListener
    public final synchronized void callStart(Call call) {
        if (this.canceled) {
            call.cancel();
        } else {
            this.requests.add(call);
        }
    }

    public final void cancelAll(boolean permanent) {
        Iterable snapshot;
        synchronized (this) {
            // A non-permanent cancel stops current requests only; later ones are still tracked.
            if (permanent) {
                this.canceled = true;
            }
            snapshot = CollectionsKt.toList(this.requests);
        }
        // cancel() runs after the lock is released.
        Iterator it = snapshot.iterator();
        while (it.hasNext()) {
            ((Call) it.next()).cancel();
        }
    }
}
