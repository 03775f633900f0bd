/*
 * Gives Compose text the device locale list as AndroidLocale wrappers and parses language tags, on
 * API 24 and up. The wrapped list is cached together with the LocaleList it came from. Both are
 * read and replaced under one lock, so a reader never sees a new key paired with an old list.
 */
package app.locale

import android.os.Build
import android.os.LocaleList
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.compose.ui.text.intl.PlatformLocaleDelegate
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.N)
internal class AndroidPlatformLocaleDelegate : PlatformLocaleDelegate {
    private val lock = Object()
    private var lastLocaleList: LocaleList? = null
    private var cachedCurrent: PlatformLocaleList? = null
    override val current: PlatformLocaleList
        get() {
            val localeList = LocaleList.getDefault()
            synchronized(lock) {
                val cachedCurrent = cachedCurrent
                // This is a reference comparison, so a new but equal LocaleList instance still
                // causes a rebuild.
                return if (cachedCurrent == null || localeList !== lastLocaleList) {
                    PlatformLocaleList(
                        MutableList(localeList.size()) {
                            AndroidLocale(localeList[it])
                        }
                    ).also {
                        lastLocaleList = localeList
                        this.cachedCurrent = it
                    }
                } else {
                    cachedCurrent
                }
            }
        }

    override fun parseLanguageTag(languageTag: String): Locale {
        return Locale.forLanguageTag(languageTag).also {
            // Malformed input is only logged; the undetermined Locale is still returned.
            if (it.toLanguageTag() == "und") {
                Log.e(tag, "The language tag $languageTag is not well-formed. Locale is " +
                    "resolved to Undetermined. Note that underscore '_' is not a " +
                    "valid subtag delimiter and must be replaced with '-'.")
            }
        }
    }
}
