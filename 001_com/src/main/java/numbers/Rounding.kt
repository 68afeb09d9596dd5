/*
 * Rounds with roundToInt, which sends halves up: 2.5 gives 3.
 */
package numbers

import kotlin.math.roundToInt

object Rounding {
    /** To the nearest whole number (pixels from dp). */
    fun round(value: Float): Int = value.roundToInt()
}
