/*
 * Coroutine body that writes one value into a DataStore MutablePreferences. It JSON-encodes the
 * value with the repository's Json instance and the given serializer, then stores the string under
 * a string key named by text.
 */
package app.crm;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.KSerializer;

public final class SendMessageUseCase extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Set only by create, to the MutablePreferences that invokeSuspend later writes into.
    */
   public Object collector;
   public final String text;
   public final OfflineCacheRepository repository;
   public final KSerializer serializer;
   public final Object value;

   public SendMessageUseCase(String text, OfflineCacheRepository repository, KSerializer serializer, Object value, Continuation completion) {
      super(2, completion);
      this.text = text;
      this.repository = repository;
      this.serializer = serializer;
      this.value = value;
   }

   @Override
   public final Continuation create(Object input, Continuation completion) {
      KSerializer serializer = this.serializer;
      Object cachedValue = this.value;
      SendMessageUseCase task = new SendMessageUseCase(this.text, this.repository, serializer, cachedValue, completion);
      task.collector = input;
      return task;
   }

   @Override
   public final Object invoke(Object input, Object completion) {
      // The input must be a MutablePreferences, otherwise this cast throws ClassCastException.
      SendMessageUseCase task = (SendMessageUseCase) this.create((MutablePreferences) input, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // The outcome of invokeSuspend is discarded and Unit is returned, because the body never
      // suspends.
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      MutablePreferences preferences = (MutablePreferences) this.collector;
      // text is the key name. For example, text "menu" stores the JSON under the key "menu".
      Preferences.Key key = PreferencesKeys.stringKey(this.text);
      String encoded = this.repository.json.encodeToString(this.serializer, this.value);
      // Overwrites any earlier string stored under the same key.
      preferences.set(key, encoded);
      return Unit.INSTANCE;
   }
}
