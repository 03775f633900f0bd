/*
 * Factory that returns the Android delegate used for default locale parsing.
 */
package app.locale

import androidx.compose.ui.text.intl.PlatformLocaleDelegate

internal fun createPlatformLocaleDelegate(): PlatformLocaleDelegate {
    return AndroidPlatformLocaleDelegate()
}
