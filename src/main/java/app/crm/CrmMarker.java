/*
 * Empty interface that declares no members and serves only as a type marker.
 */
package app.crm;

public interface CrmMarker {
}
