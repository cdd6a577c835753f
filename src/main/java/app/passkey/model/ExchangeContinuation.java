/*
 * Resumption state for HttpRequestBuilderKt.dumpRequest, carrying an SdkBuffer and an
 * HttpRequestBuilder across suspension alongside the resumed result and label.
 */
package app.passkey.model;

import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder;
import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilderKt;
import aws.smithy.kotlin.runtime.io.SdkBuffer;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExchangeContinuation extends ContinuationImpl {
    /**
     * invokeSuspend sets the top bit of label before each re-entry and leaves the other bits as
     * they were.
     */
    public SdkBuffer profile; public HttpRequestBuilder clientState; public Object result; public int label;
    public ExchangeContinuation(Continuation c) { super(c); }
    /**
     * Same pattern as refresh: re-enters HttpRequestBuilderKt.dumpRequest with null and false, passing only this
     * object.
     */
    @Override public final Object invokeSuspend(Object obj) { this.result = obj; this.label |= Integer.MIN_VALUE; return HttpRequestBuilderKt.dumpRequest(null, false, this); }
}
