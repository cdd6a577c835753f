/*
 * Handler2 callback whose onChange receives a string's previous and new values.
 */
package app.sdk;

public interface ChangeListener extends Handler2 {

    void onChange(String oldValue, String newValue);
}
