/*
 * Wraps a java.util.Locale as an immutable Compose value whose equality, hash and string form all
 * come from its language tag. Instances built from different Locale objects with the same tag are
 * therefore equal.
 */
package app.locale

import androidx.compose.runtime.Immutable
import java.util.Locale

@Immutable
class AndroidLocale(val platformLocale: Locale) {
    /**
     * Parses through the shared default delegate.
     */
    constructor(languageTag: String) : this(
        defaultDelegate.parseLanguageTag(languageTag)
    )

    /**
     * Returns the language tag of the locale.
     */
    val languageTag: String get() = platformLocale.getLanguageTag()

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (other !is AndroidLocale) {
            return false
        }

        if (this === other) {
            return true
        }

        return languageTag == other.languageTag
    }

    override fun hashCode(): Int {
        return languageTag.hashCode()
    }

    override fun toString(): String = languageTag

    companion object
}
