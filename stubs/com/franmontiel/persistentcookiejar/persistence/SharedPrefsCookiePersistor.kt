// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar, not served here): only the members this app calls.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl

/** Keeps cookies in the "CookiePersistence" SharedPreferences, each as its Set-Cookie text. */
class SharedPrefsCookiePersistor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private fun key(c: Cookie) = "${if (c.secure) "https" else "http"}://${c.domain}${c.path}|${c.name}"

    fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { value ->
        val text = value as? String ?: return@mapNotNull null
        val domain = Regex("(?i);\\s*domain=([^;]+)").find(text)?.groupValues?.get(1)
            ?: Regex("(?i);\\s*x-host=([^;]+)").find(text)?.groupValues?.get(1) ?: return@mapNotNull null
        Cookie.parse(HttpUrl.Builder().scheme("https").host(domain.trimStart('.')).build(), text)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        // Host-only cookies carry no domain attribute, so the host is kept beside them.
        cookies.forEach { editor.putString(key(it), if (it.hostOnly) "$it; x-host=${it.domain}" else it.toString()) }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(key(it)) }
        editor.apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
