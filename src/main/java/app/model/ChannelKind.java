/*
 * Enum of four channel kinds. ENTRIES is built once, in declaration order, and getEntries returns
 * that same object each time.
 */
package app.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChannelKind {
   ServerSide,
   ClientSide,
   Throttling,
   Transient;

   private static final EnumEntries ENTRIES;

   static {
      ChannelKind[] kinds = new ChannelKind[]{ServerSide, ClientSide, Throttling, Transient};
      ENTRIES = EnumEntriesKt.enumEntries(kinds);
   }

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
