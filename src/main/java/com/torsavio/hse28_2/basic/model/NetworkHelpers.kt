package com.torsavio.hse28_2.basic.model

import app.album.EncryptedJsonParser
import com.beust.klaxon.JsonObject
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

/**
 * The image URL for Glide, carrying the cookies that the shared cookie jar holds for it (the
 * server's session), or null for an empty URL.
 */
fun getImageUrlWithCookies(url: String?): GlideUrl? {
    if (url.isNullOrEmpty()) return null
    val cookies = url.toHttpUrlOrNull()?.let { AppConfig.cookieJar?.loadForRequest(it) }.orEmpty()
    if (cookies.isEmpty()) return GlideUrl(url)
    val header = cookies.joinToString("; ") { "${it.name}=${it.value}" }
    return GlideUrl(url, LazyHeaders.Builder().addHeader("Cookie", header).build())
}

@JvmName("imageUrlWithCookies")
fun String?.getImageUrlWithCookies(): GlideUrl? = getImageUrlWithCookies(this)

/** Decrypts an encrypted "results" string (data.encrypt == "1") into a JSON object. */
fun decryptJsonObject(encrypted: String): JSONObject? = EncryptedJsonParser.decryptToJSONObject(encrypted)

@JvmName("decryptToKlaxonObject")
fun String.decryptJsonObject(): JsonObject? = EncryptedJsonParser.decryptToKlaxonObject(this)
