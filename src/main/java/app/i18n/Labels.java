package app.i18n;

import java.util.Map;

import collection.Maps;
import tuple.KeyValue;

/**
 * Display labels keyed by enum name, with one map per kind and language. The suffixes En, Ru and
 * Ka match the Languages codes. Each kind must have the same key set in all three languages. A key
 * missing in one language returns null from Map.get there.
 */
public abstract class Labels {

    /**
     * NEGOTIATION, WON, LOST and ON_HOLD also appear in the stage maps with different text. Always
     * look up in the map for the right kind.
     */
    public static final Map<String, String> leadStatusEn = Maps.of(
            new KeyValue("LEAD", "Lead"),
            new KeyValue("CONTACTED", "Contacted"),
            new KeyValue("MEETING_SCHEDULED", "Meeting scheduled"),
            new KeyValue("DEMO_SENT", "Demo sent"),
            new KeyValue("STARTER_KIT_DELIVERY", "Starter kit delivery"),
            new KeyValue("NEGOTIATION", "Negotiation"),
            new KeyValue("WON", "Won"),
            new KeyValue("LOST", "Lost"),
            new KeyValue("WRONG_FORMAT", "Wrong format"),
            new KeyValue("ON_HOLD", "On hold"),
            new KeyValue("NOT_EXISTS", "Does not exist")
    );

    /**
     * Four keys, mirrored in materialRu and materialKa.
     */
    public static final Map<String, String> materialEn = Maps.of(
            new KeyValue("E_MENU", "Digital menu"),
            new KeyValue("PRINT_MENU", "Print menu"),
            new KeyValue("FLYERS", "Flyers"),
            new KeyValue("MERCH", "Merch")
    );

    /**
     * WHATSAPP and EMAIL keep the same text in every language.
     */
    public static final Map<String, String> activityEn = Maps.of(
            new KeyValue("CALL", "Call"),
            new KeyValue("MEETING", "Meeting"),
            new KeyValue("WHATSAPP", "WhatsApp"),
            new KeyValue("EMAIL", "Email"),
            new KeyValue("VISIT", "Visit"),
            new KeyValue("DELIVERY", "Delivery"),
            new KeyValue("NOTE", "Note"),
            new KeyValue("STATUS_CHANGE", "Status change"),
            new KeyValue("SUPPORT_SESSION_START", "Support session started"),
            new KeyValue("SUPPORT_SESSION_END", "Support session ended"),
            new KeyValue("DEAL_CREATED", "Deal created"),
            new KeyValue("DEAL_STAGE_CHANGED", "Deal stage changed"),
            new KeyValue("DEAL_WON", "Deal won"),
            new KeyValue("DEAL_LOST", "Deal lost")
    );

    /**
     * Deal stages use a different key set from lead status. NEW, QUALIFIED and PROPOSAL exist only
     * here.
     */
    public static final Map<String, String> stageEn = Maps.of(
            new KeyValue("NEW", "New"),
            new KeyValue("QUALIFIED", "Qualified"),
            new KeyValue("PROPOSAL", "Proposal"),
            new KeyValue("NEGOTIATION", "Negotiation"),
            new KeyValue("WON", "Won"),
            new KeyValue("LOST", "Lost"),
            new KeyValue("ON_HOLD", "On hold")
    );

    /**
     * Here WON reads as a deal, unlike its label in stageRu.
     */
    public static final Map<String, String> leadStatusRu = Maps.of(
            new KeyValue("LEAD", "Лид"),
            new KeyValue("CONTACTED", "Первый контакт"),
            new KeyValue("MEETING_SCHEDULED", "Встреча назначена"),
            new KeyValue("DEMO_SENT", "Демо отправлено"),
            new KeyValue("STARTER_KIT_DELIVERY", "Доставка стартового комплекта"),
            new KeyValue("NEGOTIATION", "Переговоры"),
            new KeyValue("WON", "Сделка"),
            new KeyValue("LOST", "Отказ"),
            new KeyValue("WRONG_FORMAT", "Не тот формат"),
            new KeyValue("ON_HOLD", "Заморожен"),
            new KeyValue("NOT_EXISTS", "Не существует")
    );

    public static final Map<String, String> materialRu = Maps.of(
            new KeyValue("E_MENU", "Электронное меню"),
            new KeyValue("PRINT_MENU", "Печатное меню"),
            new KeyValue("FLYERS", "Флаеры"),
            new KeyValue("MERCH", "Мерч")
    );

    /**
     * Adding an activity type means adding it here, in activityEn and in activityKa.
     */
    public static final Map<String, String> activityRu = Maps.of(
            new KeyValue("CALL", "Звонок"),
            new KeyValue("MEETING", "Встреча"),
            new KeyValue("WHATSAPP", "WhatsApp"),
            new KeyValue("EMAIL", "Email"),
            new KeyValue("VISIT", "Визит"),
            new KeyValue("DELIVERY", "Доставка"),
            new KeyValue("NOTE", "Заметка"),
            new KeyValue("STATUS_CHANGE", "Смена статуса"),
            new KeyValue("SUPPORT_SESSION_START", "Начало сессии поддержки"),
            new KeyValue("SUPPORT_SESSION_END", "Конец сессии поддержки"),
            new KeyValue("DEAL_CREATED", "Сделка создана"),
            new KeyValue("DEAL_STAGE_CHANGED", "Смена стадии сделки"),
            new KeyValue("DEAL_WON", "Сделка выиграна"),
            new KeyValue("DEAL_LOST", "Сделка проиграна")
    );

    public static final Map<String, String> stageRu = Maps.of(
            new KeyValue("NEW", "Новая"),
            new KeyValue("QUALIFIED", "Квалифицирована"),
            new KeyValue("PROPOSAL", "Предложение"),
            new KeyValue("NEGOTIATION", "Переговоры"),
            new KeyValue("WON", "Выиграна"),
            new KeyValue("LOST", "Проиграна"),
            new KeyValue("ON_HOLD", "На паузе")
    );

    /**
     * Same eleven keys as leadStatusEn and leadStatusRu.
     */
    public static final Map<String, String> leadStatusKa = Maps.of(
            new KeyValue("LEAD", "ლიდი"),
            new KeyValue("CONTACTED", "პირველი კონტაქტი"),
            new KeyValue("MEETING_SCHEDULED", "შეხვედრა დანიშნულია"),
            new KeyValue("DEMO_SENT", "დემო გაგზავნილია"),
            new KeyValue("STARTER_KIT_DELIVERY", "სტარტერ კომპლექტის მიწოდება"),
            new KeyValue("NEGOTIATION", "მოლაპარაკება"),
            new KeyValue("WON", "გარიგება"),
            new KeyValue("LOST", "უარი"),
            new KeyValue("WRONG_FORMAT", "არასწორი ფორმატი"),
            new KeyValue("ON_HOLD", "გაყინული"),
            new KeyValue("NOT_EXISTS", "არ არსებობს")
    );

    public static final Map<String, String> materialKa = Maps.of(
            new KeyValue("E_MENU", "ელექტრონული მენიუ"),
            new KeyValue("PRINT_MENU", "ბეჭდური მენიუ"),
            new KeyValue("FLYERS", "ფლაერები"),
            new KeyValue("MERCH", "მერჩი")
    );

    /**
     * WhatsApp and Email stay in Latin script, as in the other languages.
     */
    public static final Map<String, String> activityKa = Maps.of(
            new KeyValue("CALL", "ზარი"),
            new KeyValue("MEETING", "შეხვედრა"),
            new KeyValue("WHATSAPP", "WhatsApp"),
            new KeyValue("EMAIL", "Email"),
            new KeyValue("VISIT", "ვიზიტი"),
            new KeyValue("DELIVERY", "მიტანა"),
            new KeyValue("NOTE", "შენიშვნა"),
            new KeyValue("STATUS_CHANGE", "სტატუსის ცვლილება"),
            new KeyValue("SUPPORT_SESSION_START", "მხარდაჭერის სესიის დაწყება"),
            new KeyValue("SUPPORT_SESSION_END", "მხარდაჭერის სესიის დასრულება"),
            new KeyValue("DEAL_CREATED", "გარიგება შეიქმნა"),
            new KeyValue("DEAL_STAGE_CHANGED", "გარიგების ეტაპის ცვლილება"),
            new KeyValue("DEAL_WON", "გარიგება მოგებულია"),
            new KeyValue("DEAL_LOST", "გარიგება წაგებულია")
    );

    /**
     * Seven keys, matching stageEn and stageRu.
     */
    public static final Map<String, String> stageKa = Maps.of(
            new KeyValue("NEW", "ახალი"),
            new KeyValue("QUALIFIED", "კვალიფიცირებული"),
            new KeyValue("PROPOSAL", "შეთავაზება"),
            new KeyValue("NEGOTIATION", "მოლაპარაკება"),
            new KeyValue("WON", "მოგებული"),
            new KeyValue("LOST", "წაგებული"),
            new KeyValue("ON_HOLD", "პაუზაზე")
    );
}
