// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar, not served here): only the members this app calls.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/** In-memory cookies; a new cookie replaces the one with the same name, domain and path. */
class SetCookieCache : Iterable<Cookie> {
    private val cookies = LinkedHashMap<String, Cookie>()

    private fun key(c: Cookie) = "${if (c.secure) "https" else "http"}://${c.domain}${c.path}|${c.name}"

    fun addAll(newCookies: Collection<Cookie>) {
        newCookies.forEach { cookies[key(it)] = it }
    }

    fun removeAll(old: Collection<Cookie>) {
        old.forEach { cookies.remove(key(it)) }
    }

    fun clear() = cookies.clear()

    override fun iterator(): Iterator<Cookie> = cookies.values.toList().iterator()
}
