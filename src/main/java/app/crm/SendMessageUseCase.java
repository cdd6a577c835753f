package app.crm;

import U6.f5_2;
import V6.h4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.KSerializer;

public final class SendMessageUseCase extends SuspendLambda implements Function2 {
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
      // collector is set on the copy only, so each run writes to the preferences it was started
      // with.
      task.collector = input;
      return task;
   }

   @Override
   public final Object invoke(Object input, Object completion) {
      SendMessageUseCase task = (SendMessageUseCase) this.create((h2.b_2) input, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // The body never suspends and always returns Unit, so its result is discarded here.
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      f5_2.d(result);
      h2.b_2 preferences = (h2.b_2) this.collector;
      h2.d_2 key = h4_2.a(this.text);
      // The serializer must match the value's type, and the text becomes the preference key.
      String encoded = this.repository.json.d(this.serializer, this.value);
      preferences.e(key, encoded);
      return Unit.INSTANCE;
   }
}
