package com.torsavio.hse28_2.transactiondata.Model

/** One choice of the deal data page's type spinners: the value sent as "type" (empty for all) and its title. */
data class SpinnerItem(
    val typeValue: String?,
    val title: String
)
