/*
 * Holds an immutable record of an int version and three strings, and writes them to an Android
 * Parcel as fields 1 to 4.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelBase;
import app.serialization.ParcelWriter;

public final class VersionedLabel extends ParcelBase {
    public static final Parcelable.Creator<VersionedLabel> CREATOR = new ScreenshotResult(0x14);
    public final int version;
    public final String label;
    public final String value;
    public final String note;

    /**
     * The parameters map out of field order: name goes to label, id to value, filterConfig to
     * version and regex to note.
     */
    public VersionedLabel(String name, String id, int filterConfig, String regex)
   {
       super();
       this.version = filterConfig;
      this.label = name;
      this.value = id;
      this.note = regex;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
       // The start position must be passed to finishObject after the last field is written.
       int start = ParcelWriter.beginObject(out, 20293);
       // Field 1 is declared with a size of 4, the byte width of the int written next; the string
       // fields pass their ids to writeString.
       ParcelWriter.writeHeader(out, 1, 4);
       out.writeInt(this.version);
       ParcelWriter.writeString(out, 2, this.label);
       ParcelWriter.writeString(out, 3, this.value);
       ParcelWriter.writeString(out, 4, this.note);
       ParcelWriter.finishObject(out, start);
   }
}
