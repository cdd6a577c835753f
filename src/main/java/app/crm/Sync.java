/*
 * Builds a table from Period ordinals to switch case numbers 1 through 4, so switches over Period
 * can branch on int cases.
 */
package app.crm;

public abstract class Sync {
   public static final int[] $SwitchMap$app$crm$Period;

   // Maps Period ordinals to switch case indices.
   static {
      // Slots that are never set stay 0, which a switch treats as no matching case.
      int[] cases = new int[Period.values().length];
      // Catching NoSuchFieldError lets the table still load if a constant is missing at run time.
      try {
         cases[Period.MONTH.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         cases[Period.QUARTER.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         cases[Period.YEAR.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         cases[Period.ALL.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$app$crm$Period = cases;
   }
}
