/*
 * Marker interface that inherits everything from v4.b_2 and declares nothing.
 */
package app.api2;

public interface ApiContract extends v4.b_2 {
}
