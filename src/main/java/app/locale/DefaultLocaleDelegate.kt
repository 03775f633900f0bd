/*
 * Holds one shared locale delegate, created when this file's class first loads.
 */
package app.locale

internal val defaultDelegate = createPlatformLocaleDelegate()
