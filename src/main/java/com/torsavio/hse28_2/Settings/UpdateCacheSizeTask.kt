/*
 * Reports the size label through showCacheSize on the caller's dispatcher, then updates the cache
 * row text on the main thread.
 */
package com.torsavio.hse28_2.Settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateCacheSizeTask(private val fragment: SettingsFragment) {
    suspend fun run() {
        fragment.showCacheSize(fragment.getCacheSizeLabel())
        withContext(Dispatchers.Main) {
            CacheTextUpdater(fragment).run()
        }
    }
}
