/*
 * Abstract base for the service side of the binder interface, with a transaction code constant of
 * 0.
 */
package app.ipc;

import android.os.Binder;
import android.os.IInterface;

public abstract class BinderStub extends Binder implements ServiceInterface, IInterface {

    public static final int defaultCode = 0;
}
