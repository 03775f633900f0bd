package com.torsavio.hse28_2.Settings

class CacheTextUpdater(private val fragment: SettingsFragment) {
    fun run() {
        // Writes the clear-cache row's value; the assignment is skipped when that view is null.
        // Callers must run this on the main thread.
        fragment.cacheValue?.text = fragment.getCacheSizeText()
    }
}
