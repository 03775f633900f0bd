/*
 * Holds two message settings of a furniture user, read from a JSON object in which the
 * show-messages flag becomes true only for the string "1".
 */
package com.torsavio.hse28_2.furniture.Model

import org.json.JSONObject

data class FurnitureUser(
		var leave_msg_at: String? = null,
		var is_show_my_msg: Boolean? = null
) {
	/**
	 * Compares both fields by value, so this equals and equalsAllFields always give the same
	 * answer.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FurnitureUser) return false

		if (leave_msg_at != other.leave_msg_at) return false
		if (is_show_my_msg != other.is_show_my_msg) return false

		return true
	}

	override fun hashCode(): Int {
		var result = leave_msg_at.hashCode()
		result = 31 * result + is_show_my_msg.hashCode()
		return result
	}

	fun equalsAllFields(other: Any?): Boolean {

		if (!(other != null && other is FurnitureUser)) {
			return false
		}

		if (leave_msg_at != other.leave_msg_at) {
			return false
		}
		if (is_show_my_msg != other.is_show_my_msg) {
			return false
		}

		return true
	}

	override fun toString(): String = "Furniture_User(leave_msg_at=$leave_msg_at, is_show_my_msg=$is_show_my_msg)"

	/**
	 * With null data both fields stay null; a missing leave_msg_at key becomes an empty string
	 * through optString.
	 */
	constructor(data: JSONObject?) : this() {
		data?.let {
			leave_msg_at = it.optString("leave_msg_at")
			is_show_my_msg = it.optString("is_show_my_msg") == "1"
		}
	}
}
