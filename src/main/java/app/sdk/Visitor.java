/*
 * Handler2 callback for per-field writes keyed by SdkFieldDescriptor: a lambda, text, an index or
 * an enabled flag, plus clear(). Binder.create returns one.
 */
package app.sdk;

import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor;

public interface Visitor extends Handler2 {

    void apply(SdkFieldDescriptor events, SdkSerializableLambda widget);

    void setText(SdkFieldDescriptor state, String text);

    void setIndex(SdkFieldDescriptor node, int index);

    void clear();

    void setEnabled(SdkFieldDescriptor node, boolean isEnabled);
}
