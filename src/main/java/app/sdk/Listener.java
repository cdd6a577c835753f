/*
 * Handler2 subtype that adds no methods, so it has only notify and accept.
 */
package app.sdk;

public interface Listener extends Handler2 {

}
