package com.torsavio.hse28_2.basic.model

import android.text.Html
import com.beust.klaxon.JsonObject
import com.bumptech.glide.load.model.GlideUrl
import com.google.gson.Gson
import org.json.JSONObject
import prefs.AppPreferences
import java.math.BigDecimal
import java.math.RoundingMode

/* Values as the screens read and show them: numbers, ids, JSON texts, stored strings. */

/** The value under [key] as text (numbers and objects in their JSON form), "" when absent. */
fun JsonObject.getStringValue(key: String): String = jsonValueAsString(key)

/** Form data (key/value pairs and the like) as JSON text, for the log. */
fun Iterable<*>.toJson(): String = Gson().toJson(this)

fun toJsonString(value: Any?): String = Gson().toJson(value)

@JvmName("listToJsonString")
fun List<Pair<String, Any?>>.toJsonString(): String = toJson()

/** The stored string under [key], "" when there is none. */
fun stringOrEmpty(key: String): String = AppPreferences.getString(key, "")

fun putStringValue(key: String, value: String?) = AppPreferences.putString(key, value)

/** The number in this text rounded half up to two decimals, 0 for text that is no number. */
fun String?.roundToTwoDecimals(): Float {
    val value = this?.trim()?.replace(",", "")?.toBigDecimalOrNull() ?: return 0f
    return value.setScale(2, RoundingMode.HALF_UP).toFloat()
}

/** The whole part, 0 for NaN, and the Int bounds for values beyond them. */
fun Double.toSafeInt(): Int = when {
    isNaN() -> 0
    this >= Int.MAX_VALUE -> Int.MAX_VALUE
    this <= Int.MIN_VALUE -> Int.MIN_VALUE
    else -> BigDecimal(this).toInt()
}

/**
 * Whether [hkid] is a valid Hong Kong identity card number: one or two letters, six digits and
 * the check digit (0-9 or A), with or without brackets round the check digit.
 */
fun validateHkid(hkid: String?): Boolean {
    val id = hkid.orEmpty().uppercase().replace("(", "").replace(")", "").replace(" ", "")
    val match = Regex("^([A-Z]{1,2})([0-9]{6})([0-9A])$").matchEntire(id) ?: return false
    val (letters, digits, check) = match.destructured
    val chars = (if (letters.length == 1) " $letters" else letters) + digits
    var sum = 0
    chars.forEachIndexed { index, c ->
        val value = when (c) {
            ' ' -> 36
            in 'A'..'Z' -> c - 'A' + 10
            else -> c - '0'
        }
        sum += value * (9 - index)
    }
    val expected = (11 - sum % 11) % 11
    return check == if (expected == 10) "A" else expected.toString()
}

/** An encrypted "results" text (data.encrypt == "1") as a JSON object. */
fun decrypt4(encrypted: String): JSONObject? = parseJsonObject4(encrypted)

/** The image address with the session cookies, for Glide. */
fun String.toImageUrl(): GlideUrl? = getImageUrlWithCookies(this)

@JvmName("toImageUrlOf")
fun toImageUrl(url: String?): GlideUrl? = getImageUrlWithCookies(url)

/**
 * Puts [open] at [openIndex] and then [close] at [closeIndex] of the result, e.g. an HKID
 * "A1234567" with 7 and 9 gives "A123456(7)". Text too short for an index is left as it is.
 */
fun String.wrapWithChars(open: Char, close: Char, openIndex: Int, closeIndex: Int): String {
    if (openIndex > length) return this
    val opened = StringBuilder(this).insert(openIndex, open)
    if (closeIndex > opened.length) return this
    return opened.insert(closeIndex, close).toString()
}

/** Server text for display: HTML entities and tags resolved. */
fun String.toDisplayText(): String = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString().trim()
