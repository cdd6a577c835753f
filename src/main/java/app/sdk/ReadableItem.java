/*
 * Item subtype with no extra members. Implementers supply Item's six methods.
 */
package app.sdk;

public interface ReadableItem extends Item {
}
