/*
 * Builds fixed, read-only lookup data once, when the class loads: the lead statuses in order, a
 * color for each status, menu types, contact activity types and contact channels. All five fields
 * are raw-typed and never change after the static block.
 */
package app.crm;

import java.util.List;
import java.util.Map;
import kotlin.Pair;

public abstract class LeadDefaults {
   public static final Map leadStatusColors;
   public static final List leadStatusNames;
   public static final List contactActivityTypes;
   public static final List contactChannels;
   public static final List menuTypes;

   static {
      // Eleven status names. The list order is the only ordering the code defines for statuses.
      String[] statusNames = new String[]{"LEAD", "CONTACTED", "MEETING_SCHEDULED", "DEMO_SENT", "STARTER_KIT_DELIVERY", "NEGOTIATION", "WON", "LOST", "WRONG_FORMAT", "ON_HOLD", "NOT_EXISTS"};
      List statusList = kotlin.collections.CollectionsKt.listOf(statusNames);
      leadStatusNames = statusList;
      // ARGB color per lead status
      Pair[] statusColors = new Pair[]{new Pair("LEAD", Long.valueOf(4287931320L)), new Pair("CONTACTED", Long.valueOf(4284524026L)), new Pair("MEETING_SCHEDULED", Long.valueOf(4289170426L)), new Pair("DEMO_SENT", Long.valueOf(4294210230L)), new Pair("STARTER_KIT_DELIVERY", Long.valueOf(4294677052L)), new Pair("NEGOTIATION", Long.valueOf(4294626325L)), new Pair("WON", Long.valueOf(4280468830L)), new Pair("LOST", Long.valueOf(4293870660L)), new Pair("WRONG_FORMAT", Long.valueOf(4294538006L)), new Pair("ON_HOLD", Long.valueOf(4285231744L)), new Pair("NOT_EXISTS", Long.valueOf(4280166715L))};
      // Every key here matches one entry of leadStatusNames, so a new status needs both a name and
      // a color. The values are Long because each one exceeds Int's maximum, for example
      // 4287931320 > 2147483647. mapOf keeps the insertion order.
      Map colorMap = kotlin.collections.MapsKt.mapOf(statusColors);
      leadStatusColors = colorMap;
      // Four menu type codes.
      String[] menuTypeNames = new String[]{"E_MENU", "PRINT_MENU", "FLYERS", "MERCH"};
      List menuTypeList = kotlin.collections.CollectionsKt.listOf(menuTypeNames);
      menuTypes = menuTypeList;
      // Activity codes are uppercase, unlike the lowercase channel names below, so lookups must
      // match case exactly.
      String[] activityNames = new String[]{"CALL", "MEETING", "WHATSAPP", "EMAIL", "VISIT", "DELIVERY", "NOTE"};
      List activityList = kotlin.collections.CollectionsKt.listOf(activityNames);
      contactActivityTypes = activityList;
      // Eleven lowercase channel names, with "other" last as the catch-all.
      String[] channelNames = new String[]{"phone", "email", "whatsapp", "telegram", "viber", "facebook", "instagram", "linkedin", "tiktok", "website", "other"};
      List channelList = kotlin.collections.CollectionsKt.listOf(channelNames);
      contactChannels = channelList;
   }
}
