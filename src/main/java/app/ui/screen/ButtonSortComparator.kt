package app.ui.screen

import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import app.crm.CrmClient
import app.ui2.distanceMeters

/**
 * Comparators selected by `kind`:
 * - kind 0 → clients by their distance from the point held in [context] (a pair of coordinates);
 * - kind 1 → buttons by checked state, then pressed state, then position in the
 *   toggle group held in [context].
 */
class ButtonSortComparator(
    private val kind: Int,
    private val context: Any,
) : Comparator<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(o: Any, o1: Any): Int = when (kind) {
        0 -> {
            val c = o as CrmClient
            val here = context as Pair<Double, Double>
            // Both clients must have non-null lat and lng, or the !! throws mid-sort. Closer
            // clients sort first.
            val dist2 = distanceMeters(
                here.first, here.second,
                c.lat!!, c.lng!!,
            )
            // This shadows the first argument.
            val o = o1 as CrmClient
            dist2.compareTo(
                distanceMeters(
                    here.first, here.second,
                    o.lat!!, o.lng!!,
                ),
            )
        }
        else -> {
            val b1 = o as MaterialButton
            val b2 = o1 as MaterialButton
            val group = context as MaterialButtonToggleGroup
            // Booleans order false before true, so unchecked buttons come first. Ties then put
            // unpressed before pressed, and finally follow child order in the group.
            val checkedCompare = b1.isChecked.compareTo(b2.isChecked)
            if (checkedCompare != 0) checkedCompare
            else {
                val pressedCompare = b1.isPressed.compareTo(b2.isPressed)
                if (pressedCompare != 0) pressedCompare
                else group.indexOfChild(b1).compareTo(group.indexOfChild(b2))
            }
        }
    }
}
