package app.model;

import U6.y6_2;
import kotlin.enums.EnumEntries;

public enum ChannelKind {
   ServerSide,
   ClientSide,
   Throttling,
   Transient;

   private static final EnumEntries ENTRIES;

   static {
      // Keep this array in declaration order and add every new constant here.
      ChannelKind[] kinds = new ChannelKind[]{ServerSide, ClientSide, Throttling, Transient};
      ENTRIES = y6_2.b(kinds);
   }

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
