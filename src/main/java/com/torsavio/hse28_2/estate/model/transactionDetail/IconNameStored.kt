/*
 * Gson-mapped holder for a single JSON "website" string, null when absent.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName

data class IconNameStored(
    @SerializedName("website")
    val website: String?
)
