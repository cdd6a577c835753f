/*
 * Item that also exposes a boxed Integer position and an advance() step.
 */
package app.sdk;

public interface CountableItem extends Item {

    Integer getPosition();

    void advance();
}
