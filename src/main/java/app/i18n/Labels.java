/*
 * Lookup tables that turn stored uppercase codes into display text in English, Russian and
 * Georgian. There is one map per code family (lead status, material, activity, deal stage) for
 * each language, chosen by the suffix En, Ru or Ka. All twelve maps are static, built once when
 * the class first loads, and the abstract class is never instantiated. Within a family every
 * language uses the same key set, so a new code must be added to three maps. Map.get returns null
 * for a code that is not listed.
 */
package app.i18n;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class Labels {

    /**
     * Eleven lead statuses. Kotlin mapOf keeps insertion order, so iterating any of these maps
     * yields entries in the listed sequence.
     */
    public static final Map<String, String> leadStatusEn = MapsKt.mapOf(
            new Pair<>("LEAD", "Lead"),
            new Pair<>("CONTACTED", "Contacted"),
            new Pair<>("MEETING_SCHEDULED", "Meeting scheduled"),
            new Pair<>("DEMO_SENT", "Demo sent"),
            new Pair<>("STARTER_KIT_DELIVERY", "Starter kit delivery"),
            new Pair<>("NEGOTIATION", "Negotiation"),
            new Pair<>("WON", "Won"),
            new Pair<>("LOST", "Lost"),
            new Pair<>("WRONG_FORMAT", "Wrong format"),
            new Pair<>("ON_HOLD", "On hold"),
            new Pair<>("NOT_EXISTS", "Does not exist")
    );

    /**
     * Four material codes, with the same keys as materialRu and materialKa.
     */
    public static final Map<String, String> materialEn = MapsKt.mapOf(
            new Pair<>("E_MENU", "Digital menu"),
            new Pair<>("PRINT_MENU", "Print menu"),
            new Pair<>("FLYERS", "Flyers"),
            new Pair<>("MERCH", "Merch")
    );

    /**
     * Fourteen activity codes. Manual contact kinds such as CALL and VISIT sit alongside recorded
     * events such as STATUS_CHANGE and the DEAL_* and SUPPORT_SESSION_* entries.
     */
    public static final Map<String, String> activityEn = MapsKt.mapOf(
            new Pair<>("CALL", "Call"),
            new Pair<>("MEETING", "Meeting"),
            new Pair<>("WHATSAPP", "WhatsApp"),
            new Pair<>("EMAIL", "Email"),
            new Pair<>("VISIT", "Visit"),
            new Pair<>("DELIVERY", "Delivery"),
            new Pair<>("NOTE", "Note"),
            new Pair<>("STATUS_CHANGE", "Status change"),
            new Pair<>("SUPPORT_SESSION_START", "Support session started"),
            new Pair<>("SUPPORT_SESSION_END", "Support session ended"),
            new Pair<>("DEAL_CREATED", "Deal created"),
            new Pair<>("DEAL_STAGE_CHANGED", "Deal stage changed"),
            new Pair<>("DEAL_WON", "Deal won"),
            new Pair<>("DEAL_LOST", "Deal lost")
    );

    /**
     * Seven deal stages. NEGOTIATION, WON, LOST and ON_HOLD are also lead-status keys, so a code
     * must be looked up in the map of its own family.
     */
    public static final Map<String, String> stageEn = MapsKt.mapOf(
            new Pair<>("NEW", "New"),
            new Pair<>("QUALIFIED", "Qualified"),
            new Pair<>("PROPOSAL", "Proposal"),
            new Pair<>("NEGOTIATION", "Negotiation"),
            new Pair<>("WON", "Won"),
            new Pair<>("LOST", "Lost"),
            new Pair<>("ON_HOLD", "On hold")
    );

    /**
     * Same eleven keys as leadStatusEn. Shared codes are worded differently per family: get("WON")
     * here returns "Сделка", while stageRu.get("WON") returns "Выиграна".
     */
    public static final Map<String, String> leadStatusRu = MapsKt.mapOf(
            new Pair<>("LEAD", "Лид"),
            new Pair<>("CONTACTED", "Первый контакт"),
            new Pair<>("MEETING_SCHEDULED", "Встреча назначена"),
            new Pair<>("DEMO_SENT", "Демо отправлено"),
            new Pair<>("STARTER_KIT_DELIVERY", "Доставка стартового комплекта"),
            new Pair<>("NEGOTIATION", "Переговоры"),
            new Pair<>("WON", "Сделка"),
            new Pair<>("LOST", "Отказ"),
            new Pair<>("WRONG_FORMAT", "Не тот формат"),
            new Pair<>("ON_HOLD", "Заморожен"),
            new Pair<>("NOT_EXISTS", "Не существует")
    );

    /**
     * Russian text for the same four material keys as materialEn.
     */
    public static final Map<String, String> materialRu = MapsKt.mapOf(
            new Pair<>("E_MENU", "Электронное меню"),
            new Pair<>("PRINT_MENU", "Печатное меню"),
            new Pair<>("FLYERS", "Флаеры"),
            new Pair<>("MERCH", "Мерч")
    );

    /**
     * Same fourteen keys as activityEn. WHATSAPP and EMAIL keep identical Latin text in all three
     * activity maps.
     */
    public static final Map<String, String> activityRu = MapsKt.mapOf(
            new Pair<>("CALL", "Звонок"),
            new Pair<>("MEETING", "Встреча"),
            new Pair<>("WHATSAPP", "WhatsApp"),
            new Pair<>("EMAIL", "Email"),
            new Pair<>("VISIT", "Визит"),
            new Pair<>("DELIVERY", "Доставка"),
            new Pair<>("NOTE", "Заметка"),
            new Pair<>("STATUS_CHANGE", "Смена статуса"),
            new Pair<>("SUPPORT_SESSION_START", "Начало сессии поддержки"),
            new Pair<>("SUPPORT_SESSION_END", "Конец сессии поддержки"),
            new Pair<>("DEAL_CREATED", "Сделка создана"),
            new Pair<>("DEAL_STAGE_CHANGED", "Смена стадии сделки"),
            new Pair<>("DEAL_WON", "Сделка выиграна"),
            new Pair<>("DEAL_LOST", "Сделка проиграна")
    );

    /**
     * Russian text for the seven stage keys. It is distinct from the lead-status wording for
     * overlapping codes.
     */
    public static final Map<String, String> stageRu = MapsKt.mapOf(
            new Pair<>("NEW", "Новая"),
            new Pair<>("QUALIFIED", "Квалифицирована"),
            new Pair<>("PROPOSAL", "Предложение"),
            new Pair<>("NEGOTIATION", "Переговоры"),
            new Pair<>("WON", "Выиграна"),
            new Pair<>("LOST", "Проиграна"),
            new Pair<>("ON_HOLD", "На паузе")
    );

    /**
     * Georgian text for the eleven lead-status keys. WON here differs from stageKa's WON.
     */
    public static final Map<String, String> leadStatusKa = MapsKt.mapOf(
            new Pair<>("LEAD", "ლიდი"),
            new Pair<>("CONTACTED", "პირველი კონტაქტი"),
            new Pair<>("MEETING_SCHEDULED", "შეხვედრა დანიშნულია"),
            new Pair<>("DEMO_SENT", "დემო გაგზავნილია"),
            new Pair<>("STARTER_KIT_DELIVERY", "სტარტერ კომპლექტის მიწოდება"),
            new Pair<>("NEGOTIATION", "მოლაპარაკება"),
            new Pair<>("WON", "გარიგება"),
            new Pair<>("LOST", "უარი"),
            new Pair<>("WRONG_FORMAT", "არასწორი ფორმატი"),
            new Pair<>("ON_HOLD", "გაყინული"),
            new Pair<>("NOT_EXISTS", "არ არსებობს")
    );

    /**
     * Georgian text for the four material keys.
     */
    public static final Map<String, String> materialKa = MapsKt.mapOf(
            new Pair<>("E_MENU", "ელექტრონული მენიუ"),
            new Pair<>("PRINT_MENU", "ბეჭდური მენიუ"),
            new Pair<>("FLYERS", "ფლაერები"),
            new Pair<>("MERCH", "მერჩი")
    );

    /**
     * Georgian text for the fourteen activity keys, with WHATSAPP and EMAIL left unchanged.
     */
    public static final Map<String, String> activityKa = MapsKt.mapOf(
            new Pair<>("CALL", "ზარი"),
            new Pair<>("MEETING", "შეხვედრა"),
            new Pair<>("WHATSAPP", "WhatsApp"),
            new Pair<>("EMAIL", "Email"),
            new Pair<>("VISIT", "ვიზიტი"),
            new Pair<>("DELIVERY", "მიტანა"),
            new Pair<>("NOTE", "შენიშვნა"),
            new Pair<>("STATUS_CHANGE", "სტატუსის ცვლილება"),
            new Pair<>("SUPPORT_SESSION_START", "მხარდაჭერის სესიის დაწყება"),
            new Pair<>("SUPPORT_SESSION_END", "მხარდაჭერის სესიის დასრულება"),
            new Pair<>("DEAL_CREATED", "გარიგება შეიქმნა"),
            new Pair<>("DEAL_STAGE_CHANGED", "გარიგების ეტაპის ცვლილება"),
            new Pair<>("DEAL_WON", "გარიგება მოგებულია"),
            new Pair<>("DEAL_LOST", "გარიგება წაგებულია")
    );

    /**
     * Georgian text for the seven stage keys.
     */
    public static final Map<String, String> stageKa = MapsKt.mapOf(
            new Pair<>("NEW", "ახალი"),
            new Pair<>("QUALIFIED", "კვალიფიცირებული"),
            new Pair<>("PROPOSAL", "შეთავაზება"),
            new Pair<>("NEGOTIATION", "მოლაპარაკება"),
            new Pair<>("WON", "მოგებული"),
            new Pair<>("LOST", "წაგებული"),
            new Pair<>("ON_HOLD", "პაუზაზე")
    );
}
