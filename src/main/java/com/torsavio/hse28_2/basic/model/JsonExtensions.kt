package com.torsavio.hse28_2.basic.model

import android.util.Log
import app.album.EncryptedJsonParser
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/*
 * Reading the server's envelope. When data.encrypt is "1" the results field is AES text that
 * EncryptedJsonParser decodes; the parse helpers below also accept results sent as plain JSON.
 */

private const val JSON_LOG_TAG = "JsonExtensions"

/** 1 for JSON object text, 2 for JSON array text, 0 for anything else. */
fun String.classifyText(): Int {
    val value = try { JSONTokener(this).nextValue() } catch (e: Exception) { null }
    return when (value) {
        is JSONObject -> 1
        is JSONArray -> 2
        else -> 0
    }
}

fun String?.isJson(): Boolean = this != null && classifyText() != 0

@JvmName("isJsonOf")
fun isJson(text: String?): Boolean = text.isJson()

/** The results text in plain form: decrypted when it is not JSON already; null when empty or undecodable. */
fun String?.sanitizeOrNull(): String? {
    if (isNullOrBlank() || this == "null") return null
    if (isJson()) return this
    return try { EncryptedJsonParser.decryptToString(this) } catch (e: Exception) {
        Log.e(JSON_LOG_TAG, "results could not be decrypted", e)
        null
    }?.takeIf { it.isNotBlank() }
}

/** Results (encrypted or plain) as a JSONObject. */
fun String.parseJsonObject4(): JSONObject? {
    val plain = sanitizeOrNull() ?: return null
    return try { JSONObject(plain) } catch (e: Exception) { null }
}

@JvmName("parseJsonObject4Of")
fun parseJsonObject4(encryptedTxt: String?): JSONObject? = encryptedTxt?.parseJsonObject4()

fun String.parseJsonObject(): JSONObject? = parseJsonObject4()

@JvmName("parseJsonObjectOf")
fun parseJsonObject(text: String?): JSONObject? = text?.parseJsonObject4()

/** Plain JSON object text (a response body) as a JSONObject, or null when it is not one. */
fun parseJsonObject2(text: String?): JSONObject? =
    if (text != null && text.classifyText() == 1) JSONObject(text) else null

/** Results (encrypted or plain) as a Klaxon JsonObject. */
fun String.parseJsonObject3(): JsonObject? {
    val plain = sanitizeOrNull() ?: return null
    return try { Klaxon().parseJsonObject(StringReader(plain)) } catch (e: Exception) { null }
}

@JvmName("parseJsonObject3Of")
fun parseJsonObject3(text: String?): JsonObject? = text?.parseJsonObject3()

/** Results (encrypted or plain) as a JSONArray. */
fun String.parseJsonArray(): JSONArray? {
    val plain = sanitizeOrNull() ?: return null
    return try { JSONArray(plain) } catch (e: Exception) { null }
}

@JvmName("parseJsonArrayOf")
fun parseJsonArray(text: String?): JSONArray? = text?.parseJsonArray()

/** Results (encrypted or plain) as a Klaxon JsonArray. */
fun String.parseJsonArray2(): JsonArray<*>? {
    val plain = sanitizeOrNull() ?: return null
    return try { Klaxon().parseJsonArray(StringReader(plain)) } catch (e: Exception) { null }
}

@JvmName("parseJsonArray2Of")
fun parseJsonArray2(text: String?): JsonArray<*>? = text?.parseJsonArray2()

/** A JSONArray from an array value, or from JSON array text; null otherwise. */
fun Any?.toJsonArrayOrNull(): JSONArray? = when (this) {
    is JSONArray -> this
    is JsonArray<*> -> JSONArray(toJsonString())
    is Collection<*> -> JSONArray(this)
    is String -> if (classifyText() == 2) JSONArray(this) else null
    else -> null
}

/** The value under [key] as text: "" when absent or null, numbers and objects in their JSON form. */
fun JsonObject.jsonValueAsString(key: String): String = when (val value = this[key]) {
    null -> ""
    is JsonObject -> value.toJsonString()
    is JsonArray<*> -> value.toJsonString()
    else -> value.toString()
}

@JvmName("jsonValueAsStringOf")
/** [tag] is the key under another name. */
fun jsonValueAsString(json: JsonObject?, key: String = "", tag: String? = null): String = json?.jsonValueAsString(tag ?: key) ?: ""

fun JSONObject.jsonValueAsString(key: String): String =
    if (isNull(key)) "" else opt(key)?.toString() ?: ""

@JvmName("jsonValueAsStringOfJSONObject")
fun jsonValueAsString(json: JSONObject?, key: String = "", tag: String? = null): String = json?.jsonValueAsString(tag ?: key) ?: ""

/** key=value pairs joined with '&', both URL-encoded; a null value is sent empty. */
fun Iterable<Pair<String, Any?>>.buildQueryString(): String =
    joinToString("&") { (key, value) ->
        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value?.toString() ?: "", "UTF-8")
    }

@JvmName("buildQueryStringOf")
fun buildQueryString(pairs: Iterable<Pair<String, Any?>>): String = pairs.buildQueryString()

fun buildEncodedQuery(pairs: Iterable<Pair<String, Any?>>): String = pairs.buildQueryString()

// ---- numbers in text ----------------------------------------------------------------------------

fun String?.stringToIntOrNull(): Int? = this?.trim()?.toIntOrNull()

@JvmName("stringToIntOrNullOf")
fun stringToIntOrNull(text: String?): Int? = text.stringToIntOrNull()

fun stringToLongOrNull(text: String?): Long? = text?.trim()?.toLongOrNull()

fun String?.parseIntOrNull(): Int? = stringToIntOrNull()

/** The number in [this], ignoring thousands separators; null when there is none. */
fun String?.parseDoubleOrNull(): Double? = this?.replace(",", "")?.trim()?.toDoubleOrNull()

fun Double?.doubleToIntOrNull(): Int? = this?.takeIf { !it.isNaN() && !it.isInfinite() }?.toInt()

@JvmName("doubleToIntOrNullOf")
fun doubleToIntOrNull(value: Double?): Int? = value.doubleToIntOrNull()

fun Double?.doubleToIntegerOrNull(): Int? = doubleToIntOrNull()

fun Int?.intToDoubleOrNull(): Double? = this?.toDouble()

/** [this] without exponent or trailing zeros, e.g. 1.5E7 -> "15000000". */
fun Double.toPlainNumberString(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

fun formatWithThousands(value: Number): String = DecimalFormat("#,###.##").format(value)

fun formatAsPrice(text: String?): String = text.parseDoubleOrNull()?.let { formatWithThousands(it) } ?: (text ?: "")

// ---- text ---------------------------------------------------------------------------------------

/** [this] between [startString] and [endString]; "--" when there is no text. */
fun String?.substringBetween(startString: String = "", endString: String = ""): String =
    if (isNullOrBlank()) "--" else startString + this + endString

/** True when the text holds a Latin letter (English text rather than Chinese). */
fun String.containsLetters(): Boolean = any { it in 'a'..'z' || it in 'A'..'Z' }

@JvmName("containsLettersOf")
fun containsLetters(text: String): Boolean = text.containsLetters()

/** True when the text holds at least seventeen Latin letters (a long English title). */
fun String.containsSeventeenAlphaChars(): Boolean = count { it in 'a'..'z' || it in 'A'..'Z' } >= 17

private val emailPattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

fun String?.isValidEmail(): Boolean = this != null && emailPattern.matches(trim())

@JvmName("isValidEmailOf")
fun isValidEmail(text: String?): Boolean = text.isValidEmail()

fun decodeUtf8(bytes: ByteArray): String = String(bytes, Charsets.UTF_8)

/** [this] with every match of [pattern] removed. */
fun String.replaceByRegex(pattern: String): String = replace(Regex(pattern), "")

fun String.truncateWithEllipsis(maxLength: Int): String =
    if (length <= maxLength) this else take(maxLength) + "…"

/** "(text)", or "" when there is no text. */
fun String?.wrapInParentheses(): String = if (isNullOrEmpty()) "" else "($this)"

fun wrapText(text: String?, prefix: String = "", suffix: String = ""): String =
    if (text.isNullOrBlank()) "--" else prefix + text + suffix
