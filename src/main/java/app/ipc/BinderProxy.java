/*
 * Client side of the binder service interface: it wraps a remote IBinder and sends calls through
 * transact.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class BinderProxy implements ServiceInterface, IInterface {

    public final IBinder remote;

    public BinderProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * Sends data synchronously (flag 0) and rethrows any exception the remote side wrote into the
     * reply. The caller must read and recycle the reply. data is recycled in every case, and on
     * failure the reply is recycled here as well.
     */
    public final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
