/*
 * Turns money amounts into locale-formatted strings with currency labels. sumByCurrency folds deal
 * amounts into per-currency totals, then joinPositiveAmounts drops totals that are not above zero,
 * sorts the rest by currency key and joins them with " + ". formatWithCurrency formats one amount
 * with formatAmount's ru-RU default and appends its currency, or GEL when the currency is missing
 * or blank.
 */
package app.ui;

import app.auth2.ValueAction;
import app.crm.CrmDeal;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class CurrencyFormats {
    // Formats with at most two fraction digits; an invalid tag falls back to the default locale,
    // a formatting failure to String.valueOf.
    public static final String formatAmount(double amount, String languageTag) {
        Object localeResult;
        try {
            localeResult = Locale.forLanguageTag(languageTag == null ? "ru-RU" : languageTag);
        } catch (Throwable e) {
            localeResult = ResultKt.createFailure(e);
        }
        Locale defaultLocale = Locale.getDefault();
        // A caught failure is stored as a Result.Failure in place of a Locale; this check swaps it
        // for the default locale.
        Locale locale = (Locale) (localeResult instanceof Result.Failure ? defaultLocale : localeResult);
        Object formatted;
        try {
            NumberFormat format = NumberFormat.getNumberInstance(locale);
            // With the default rounding, 1234.567 comes out with fraction digits 57.
            format.setMaximumFractionDigits(2);
            formatted = format.format(amount);
        } catch (Throwable e) {
            formatted = ResultKt.createFailure(e);
        }
        return (String) (formatted instanceof Result.Failure ? String.valueOf(amount) : formatted);
    }

   /**
    * Values must be Numbers, or the cast below throws ClassCastException.
    */
   public static final String joinPositiveAmounts(String currencySymbol, Map map) {
      Iterable iterable = map.entrySet();
      ArrayList collection = new ArrayList();

      for(Object obj : iterable) {
         // Zero and negative totals are dropped, so {USD=-5.0, EUR=10.0} keeps only EUR.
         if (((Number)((Map.Entry)obj).getValue()).doubleValue() > 0.0) {
            collection.add(obj);
         }
      }

      // Entries are sorted by currency and joined with " + ". currencySymbol (a language tag; null
      // formats as ru-RU, as formatAmount does) is handed to the per-entry ValueAction.
      return CollectionsKt.joinToString(CollectionsKt.sortedWith(collection, Map.Entry.comparingByKey()), " + ", "", "", -1, "...", (kotlin.jvm.functions.Function1) new ValueAction(currencySymbol == null ? "ru-RU" : currencySymbol, 3));
   }

    // Sums non-zero amounts per currency; a missing or blank currency counts as GEL.
    public static final String sumByCurrency(String currencySymbol, List deals) {
        // LinkedHashMap keeps currencies in first-seen order, although joinPositiveAmounts
        // re-sorts them by key.
        LinkedHashMap totals = new LinkedHashMap<>();

        for (CrmDeal deal : (List<CrmDeal>) deals) {
            Double amount = deal.getAmount();
            // Deals with a null amount add nothing.
            if (amount != null) {
                double value = amount;
                if (value == 0.0) {
                    continue;
                }

                String currency = deal.getCurrency();
                if (currency == null) {
                    // Null becomes an empty string so that isBlank can test it, and the blank
                    // check then maps it to GEL.
                    currency = "";
                }
                if (StringsKt.isBlank(currency)) {
                    currency = "GEL";
                }

                Double total = (Double) totals.get(currency);
                if (total == null) {
                    total = 0.0;
                }

                // Example: deals (10, USD), (5, null) and (-3, USD) give {USD=7.0, GEL=5.0}, which
                // is joined as GEL before USD.
                totals.put(currency, total + value);
            }
        }

        return joinPositiveAmounts(currencySymbol, totals);
    }

      /**
       * Returns an empty string for a null amount; otherwise the amount is formatted for ru-RU
       * because null is passed as the tag.
       */
      public static String formatWithCurrency(String currency, Double amount) {
         String result = "";
         if (amount != null) {
            String formatted = formatAmount(amount, null);
            if (currency == null) {
               currency = "";
            }

             String label;
             if (StringsKt.isBlank(currency)) {
               label = "GEL";
            } else {
               label = currency;
            }

            // Amount 5.0 with currency "  " gives the formatted number followed by " GEL".
            result = formatted + " " + label;
         }

         return result;
      }
}
