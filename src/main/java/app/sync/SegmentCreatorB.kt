/*
 * Builds a SemaphoreSegment from an id and an optional previous segment with zero as third
 * argument, exposed as one shared instance.
 */
package app.sync

import kotlinx.coroutines.sync.SemaphoreSegment

public class SegmentCreatorB : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
  override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(id,
      prev, 0)

  public companion object {
    @JvmField
    public val instance: SegmentCreatorB = SegmentCreatorB()
  }
}
