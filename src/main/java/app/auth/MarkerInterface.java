/*
 * An empty interface; AuthServiceTag, FlagTag and ModeTag implement it without adding any state.
 */
package app.auth;

public interface MarkerInterface {
}
