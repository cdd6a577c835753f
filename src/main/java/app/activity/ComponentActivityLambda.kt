package app.activity

import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.SavedStateViewModelFactory

import d.o_2
import d.y_2

import kotlin.jvm.internal.Lambda

/**
 * Lazily creates one of the activity's helpers; [index] selects which one
 * (view-model factory, store, creation extras, saved-state factory,
 * fully-drawn report, fully-drawn reporter or back dispatcher).
 */
class ComponentActivityLambda(@JvmField val owner: d.m_2, @JvmField val index: Int) : Lambda<Any?>(0), E8.a_2 {
    override fun invoke(): Any? {
        when (index) {
            0 -> return owner.defaultViewModelProviderFactory
            1 -> return owner.viewModelStore
            2 -> return owner.defaultViewModelCreationExtras
            3 -> return SavedStateViewModelFactory(
                owner.application,
                owner,
                if (owner.intent != null) owner.intent.extras else null
            )
            4 -> {
                owner.reportFullyDrawn()
                return Unit
            }
            // Index 5 wraps an index-4 lambda on the same owner, so the callback handed to the
            // reporter calls reportFullyDrawn on this activity.
            5 -> return o_2(owner.reportFullyDrawnExecutor, ComponentActivityLambda(owner, 4))
            else -> {
                val dispatcher = y_2(d.d_2(owner, 1))
                // Below API 33 no back-invoker observer is added, and the dispatcher is returned
                // as is.
                if (Build.VERSION.SDK_INT >= 33) {
                    // The back invoker observer has to be registered on the main thread.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper())
                            .post(com.amplifyframework.storage.s3.operation.b_2(owner, 4, dispatcher))
                    } else {
                        d.m_2.`_access$addObserverForBackInvoker`(owner, dispatcher)
                    }
                }
                // When registration is posted to the main looper, the dispatcher is returned
                // before the observer is attached.
                return dispatcher
            }
        }
    }
}
