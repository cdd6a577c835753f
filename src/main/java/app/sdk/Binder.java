/*
 * Handler2 callback that creates a Visitor for a given SdkObjectDescriptor.
 */
package app.sdk;

import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor;

public interface Binder extends Handler2 {

    Visitor create(SdkObjectDescriptor result);
}
