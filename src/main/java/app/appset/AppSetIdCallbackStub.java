/*
 * Receives an app set ID result over Binder and passes it to a CompletionCallback. For transaction
 * code 1, onTransact reads a Status and an optional ParcelableEntry from the parcel and builds an
 * AppSetIdInfo from the entry's label and value. A status code of zero or below means success; any
 * other code becomes an ApiException, or a ResolvableApiException when the status has a
 * resolution.
 */
package app.appset;

import app.tasks.CompletionCallback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.bundle.ParcelableEntry;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public final class AppSetIdCallbackStub extends Binder implements IInterface {
    public final CompletionCallback callback;

    public AppSetIdCallbackStub(CompletionCallback callback) {
        super();
        this.callback = callback;
        // Registers this object under the descriptor, so the enforceInterface check in onTransact
        // matches it and queryLocalInterface returns this stub.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        ParcelableEntry parcelableEntry;
        AppSetIdInfo info;
        // Codes above 0xFFFFFF are system transactions handled by Binder itself
        if (code > 16777215) {
            return super.onTransact(code, parcel, reply, flags);
        }
        parcel.enforceInterface(getInterfaceDescriptor());
        // Only transaction 1 is handled; other codes return false to the Binder framework.
        if (code != 1) {
            return false;
        }
        // Each nullable parcelable is preceded by an int: 0 means absent, anything else means the
        // object follows. So the Status must be read before the entry.
        int statusFlag = parcel.readInt();
        Status status = statusFlag == 0 ? null : (Status) Status.CREATOR.createFromParcel(parcel);
        if (parcel.readInt() == 0) {
            parcelableEntry = null;
        } else {
            parcelableEntry = (ParcelableEntry) ParcelableEntry.CREATOR.createFromParcel(parcel);
        }
        if (parcelableEntry != null) {
            info = new AppSetIdInfo(parcelableEntry.label, parcelableEntry.value);
        } else {
            info = null;
        }
        // For example, code 0 calls onSuccess with info, which is null when no entry was sent,
        // while any positive code goes to onFailure.
        int statusCode = status.getStatusCode();
        CompletionCallback completionCallback = this.callback;
        if (statusCode <= 0) {
            completionCallback.onSuccess(info);
            return true;
        }
        ApiException error;
        // A status with a resolution produces ResolvableApiException.
        if (status.hasResolution()) {
            error = new ResolvableApiException(status);
        } else {
            error = new ApiException(status);
        }
        completionCallback.onFailure(error);
        return true;
    }
}
