package com.torsavio.hse28_2.estate.adapter

/**
 * Simple immutable value type pairing a calendar year with a month.
 * - Supports ordering (using computed absolute months).
 * - Provides simple year arithmetic (minusYears).
 */
class YearMonth(val year: Int, val month: Int) : Comparable<YearMonth> {

	/**
	 * Comparator based on absolute month index (year * 12 + month).
	 */
	override fun compareTo(other: YearMonth): Int {
		// The absolute month index gives 2023 * 12 + 5 = 24281 for 2023-05, so years outrank
		// months. Months outside 1..12 still order by this index.
		val thisIndex = year * 12 + month
		val otherIndex = other.year * 12 + other.month
		// The difference can overflow for years near the Int limits.
		return thisIndex - otherIndex
	}

	/** Return a new YearMonth shifted backwards by n years. */
	fun minusYears(years: Int): YearMonth {
		// The month is kept and only the year changes: 2024-03 minusYears(2) gives 2022-03.
		return YearMonth(year - years, month)
	}

	// Value equality on year and month
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is YearMonth) return false
		if (year != other.year) return false
		return month == other.month
	}

	/**
	 * This hash combines the same two fields that equals compares.
	 */
	override fun hashCode(): Int {
		var result = year.hashCode()
		result = 31 * result + month.hashCode()
		return result
	}

	override fun toString(): String {
		return "Ym(year=$year, month=$month)"
	}
}

/** Reads "2024-03", "2024/3" or "03/2024" style chart labels; null when no year and month are found. */
fun parseYearMonth(text: String?): YearMonth? {
	val m = Regex("(\\d{4})\\D+(\\d{1,2})").find(text ?: "")
	if (m != null) return YearMonth(m.groupValues[1].toInt(), m.groupValues[2].toInt())
	val r = Regex("(\\d{1,2})\\D+(\\d{4})").find(text ?: "") ?: return null
	return YearMonth(r.groupValues[2].toInt(), r.groupValues[1].toInt())
}
