/*
 * Holds an immutable latitude and longitude pair and writes it to an Android Parcel as two tagged
 * double fields.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelBase;
import app.serialization.ParcelWriter;

public final class LatLng extends ParcelBase {
    public static final Parcelable.Creator<LatLng> CREATOR = new ScreenshotResult(0x15);
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      // The start position returned here must be handed to finishObject after all fields are
      // written.
      int start = ParcelWriter.beginObject(out, 20293);
       // Field ids 1 and 2 are each given a size of 8, the byte width of the double written next.
       ParcelWriter.writeHeader(out, 1, 8);
       out.writeDouble(this.latitude);
       ParcelWriter.writeHeader(out, 2, 8);
       out.writeDouble(this.longitude);
       ParcelWriter.finishObject(out, start);
   }
}
