/*
 * Base callback shared by Binder, ChangeListener, Listener and Visitor. It provides a text notify
 * and an accept for an SdkSerializableLambda.
 */
package app.sdk;

public interface Handler2 {

    void notify(String message);

    void accept(SdkSerializableLambda widget);
}
