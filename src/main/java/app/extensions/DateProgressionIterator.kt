/*
 * Yields dates from the start up to and including the end, advancing by a fixed number of days
 * each step.
 */
package app.extensions

import java.time.LocalDate

class DateProgressionIterator(
    private val startDate: LocalDate,
    private val endDateInclusive: LocalDate,
    private val stepDays: Long
) : Iterator<LocalDate> {

    private var currentDate = startDate

    override fun hasNext(): Boolean {
        return currentDate <= endDateInclusive
    }

    /**
     * Returns the current date, then advances. For example, 1st to 5th with step 2 yields 1, 3, 5.
     */
    override fun next(): LocalDate {
        val value = currentDate
        currentDate = currentDate.plusDays(stepDays)
        return value
    }
}
