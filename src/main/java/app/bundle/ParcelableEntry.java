/*
 * Holds an immutable label and int pair and writes it to a Parcel in SafeParcel format.
 */
package app.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableEntry extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ParcelableEntry> CREATOR = new EntryCreator(0);
  public final String label;

  public final int value;

  public ParcelableEntry(String label, int value) {
    this.label = label;
    this.value = value;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Field 1 holds the label, field 2 a 4-byte int value.
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    // Passing false omits a null label from the parcel instead of writing an empty field.
    SafeParcelWriter.writeString(parcel, 1, label, false);
    SafeParcelWriter.writeInt(parcel, 2, value);
    // Runs after the field writes because it records the total length from the position saved in
    // header.
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
