/*
 * Log tag for the locale delegate's parse error messages.
 */
package app.locale

internal val tag = "Locale"
