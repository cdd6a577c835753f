/*
 * Four reporting periods. ENTRIES is built once, in declaration order. Sync depends on these
 * ordinals.
 */
package app.crm;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Period {
   MONTH,
   QUARTER,
   YEAR,
   ALL;

   private static final EnumEntries ENTRIES;

   static {
      Period[] periods = new Period[]{MONTH, QUARTER, YEAR, ALL};
      ENTRIES = EnumEntriesKt.enumEntries(periods);
   }

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
