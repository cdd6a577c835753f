/*
 * Copies the six components of a LongTuple into final Long fields.
 */
package app.ui;

import app.data.LongTuple;

/**
 * A six-element tuple of {@code Long} values.
 */
public final class LongSextet {
    public final Long first;
    public final Long second;
    public final Long third;
    public final Long fourth;
    public final Long fifth;
    public final Long sixth;

    public LongSextet(LongTuple tuple) {
      // Each component is cast, so a non-Long value throws ClassCastException while null stays
      // null.
      this.first = (Long) tuple.first;
      this.second = (Long) tuple.second;
      this.third = (Long) tuple.third;
      this.fourth = (Long) tuple.fourth;
      this.fifth = (Long) tuple.fifth;
      this.sixth = (Long) tuple.sixth;
   }
}
