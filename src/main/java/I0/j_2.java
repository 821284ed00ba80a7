package I0;

import android.os.SystemClock;

/**
 * A clock by kind: 2 reads the wall time, 1 the time since boot; a() gives it in milliseconds.
 */
public final class j_2 {
    public final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    public long a() {
        return kind == 2 ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }
}
