package app.sdk;

/**
 * Per-node updates take the target Node first; clear takes no node.
 */
public interface Visitor extends Handler2 {

    void apply(Node events, SdkSerializableLambda widget);

    void setText(Node state, String text);

    void setIndex(Node node, int index);

    void clear();

    void setEnabled(Node node, boolean isEnabled);
}
