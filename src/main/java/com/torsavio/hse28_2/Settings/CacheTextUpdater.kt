package com.torsavio.hse28_2.Settings

class CacheTextUpdater(private val fragment: SettingsFragment) {
    fun run() {
        // The assignment is skipped when titleText is null. Callers must run this on the main
        // thread.
        fragment.titleText?.text = fragment.getCacheSizeText()
    }
}
