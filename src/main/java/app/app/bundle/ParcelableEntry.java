package app.bundle;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.BaseParcelable;

public final class ParcelableEntry extends BaseParcelable {
  /**
   * Android finds this field by the exact name CREATOR when unparceling, so keep it public, static
   * and named this way.
   */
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
    int header = android.support.v4.media.session.b_2.O(20293, parcel);
    android.support.v4.media.session.b_2.L(parcel, 1, label);
    android.support.v4.media.session.b_2.R(parcel, 2, 4);
    // writeInt writes exactly four bytes, matching the size passed on the line above.
    parcel.writeInt(value);
    android.support.v4.media.session.b_2.Q(header, parcel);
  }
}
