/*
 * A four-argument callback whose behaviour is chosen by kind. The no-arg constructor forwards
 * reports to Telemetry, and the other constructor builds a Typeface from an l1.c_2 target.
 * Arguments are cast without checks, so a wrong type throws ClassCastException.
 */
package app.telemetry

import android.graphics.Typeface
import kotlin.jvm.functions.Function4

class CallbackLambda private constructor(
    val kind: Int,
    val target: Any
) : Function4<Any?, Any?, Any?, Any?, Any> {

    constructor() : this(0, Telemetry)

    constructor(intrinsics: l1.c_2) : this(1, intrinsics)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any {
        when (kind) {
            0 -> {
                val occurrence = p1 as Occurrence
                val rel = p2 as DeviceInfo
                val source = p3 as String
                // time may be any Number and is narrowed with toLong.
                val time = (p4 as Number).toLong()
                Telemetry.sendReport(target as Telemetry, occurrence, rel, source, time)
                return Unit
            }
            else -> {
                val family = p1 as i1.q_2?
                val weight = p2 as i1.k_2
                val style = (p3 as i1.i_2).a
                val synthesis = (p4 as i1.j).a
                val intrinsics = target as l1.c_2
                val result = (intrinsics.H as i1.e_2).b(family, weight, style, synthesis)
                // Изменяемый результат добавляем в цепочку отслеживаемых шрифтов.
                return if (result !is i1.s_2) {
                    val holder = b4.b_2(result, intrinsics.Y)
                    intrinsics.Y = holder
                    holder.y as Typeface
                } else {
                    result.h as Typeface
                }
            }
        }
    }
}
