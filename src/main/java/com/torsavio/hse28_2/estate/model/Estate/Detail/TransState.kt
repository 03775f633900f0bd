/*
 * Wraps one state_no string that Gson reads under State's TransState key.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class TransState(
@SerializedName("state_no")
val stateNo: String
)
