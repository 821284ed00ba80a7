package app.ipc;

import android.os.IInterface;

/**
 * The remote service interface that BinderProxy calls and BinderStub serves.
 */
public interface ServiceInterface extends IInterface {
}
