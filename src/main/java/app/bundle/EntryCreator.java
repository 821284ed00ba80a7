package app.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what ParcelableEntry.writeToParcel wrote: field 1 the label, field 2 the value.
 */
public final class EntryCreator implements Parcelable.Creator<ParcelableEntry> {
    /**
     * kind picks the parcel type of a merged creator; 0, ParcelableEntry, is the only one left.
     */
    public EntryCreator(int kind) {
    }

    @Override
    public ParcelableEntry createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String label = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    value = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Fields from a newer writer are skipped.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableEntry(label, value);
    }

    @Override
    public ParcelableEntry[] newArray(int size) {
        return new ParcelableEntry[size];
    }
}
