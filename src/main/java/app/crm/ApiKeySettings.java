/*
 * Builds a fixed, read-only list of five KeyDef entries once, when the class loads, and publishes
 * it through apiKeySettings. Each entry gets four strings and a boolean.
 */
package app.crm;

import java.util.List;

public abstract class ApiKeySettings {
   /**
    * Raw List of KeyDef, filled in the static block and never reassigned afterwards.
    */
   public static final List apiKeySettings;

   static {
      // Order here is the list order. Only the last entry passes true as its final argument.
      KeyDef[] entries = new KeyDef[]{
         new KeyDef("geminiApiKey", "Gemini API Key", "AI-обработка фото меню, генерация описаний, голосовой ассистент.", "AIza…", false),
         new KeyDef("openaiApiKey", "OpenAI API Key", "Переводы, генерация изображений блюд, AI-описания.", "sk-…", false),
         new KeyDef("googleMapsApiKey", "Google Maps / Places API Key", "Серверные вызовы Places через прокси sample-llm-proxy (отдельный серверный ключ).", "AIza…", false),
         new KeyDef("googleOauthClientSecret", "Google OAuth Client Secret", "Вход через Google на admin.menu-site.example и клиентских меню *.menu-site.example.", "GOCSPX-…", false),
         new KeyDef("googleCredentials", "Google Service Account JSON", "Сервис-аккаунт sample-crm-lambda@sample-project (Vertex AI / Imagen). Вставь весь JSON.", "{ \"type\": \"service_account\", … }", true)
      };
      // listOf returns a read-only list, so callers cannot add or remove keys at run time.
      List entryList = kotlin.collections.CollectionsKt.listOf(entries);
      apiKeySettings = entryList;
   }
}
