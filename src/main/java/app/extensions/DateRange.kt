/*
 * An inclusive date range that can be iterated by a day step, which is one by default, or another
 * step set through withStep.
 */
package app.extensions

import java.time.LocalDate

class DateRange(
    override val start: LocalDate,
    override val endInclusive: LocalDate,
    private val stepDays: Long = 1L
) : ClosedRange<LocalDate>, Iterable<LocalDate> {

    /**
     * Returns a new range with the same bounds and leaves this one unchanged.
     */
    fun withStep(days: Long): DateRange {
        return DateRange(start, endInclusive, days)
    }

    override fun iterator(): Iterator<LocalDate> {
        return DateProgressionIterator(start, endInclusive, stepDays)
    }
}
