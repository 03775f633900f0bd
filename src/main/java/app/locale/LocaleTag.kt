/*
 * Extension that returns a Locale's language tag through toLanguageTag.
 */
package app.locale

import java.util.Locale

internal fun Locale.getLanguageTag(): String {
    return toLanguageTag()
}
