/*
 * Bridges LocalDate and java.util Date through Calendar, and adds the .. operator for building a
 * DateRange.
 */
package app.extensions

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date

operator fun LocalDate.rangeTo(other: LocalDate): DateRange {
    return DateRange(this, other)
}

fun LocalDate.toJavaDate(): Date? {
    val instance = Calendar.getInstance()
    // Calendar months are zero-based, hence the minus one. The hour and minute stay at the current
    // time from getInstance.
    instance[year, monthValue - 1] = dayOfMonth
    return instance.time
}

fun Date.toLocalDateTime(): LocalDateTime {
    val instance: Calendar = Calendar.getInstance()
    instance.time = this
    // Seconds and below are dropped, so 14:30:45 becomes 14:30.
    return LocalDateTime.of(
        instance[Calendar.YEAR],
        instance[Calendar.MONTH] + 1,
        instance[Calendar.DAY_OF_MONTH],
        instance[Calendar.HOUR_OF_DAY],
        instance[Calendar.MINUTE]
    )
}
