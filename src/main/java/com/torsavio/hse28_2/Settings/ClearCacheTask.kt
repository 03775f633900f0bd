/*
 * Deletes the cache directory, CacheManager entries and Glide's disk cache on the caller's
 * dispatcher, then runs ClearAppDataTask on the main thread, where Glide's memory clearing must
 * happen.
 */
package com.torsavio.hse28_2.Settings

import cache.CacheManager
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClearCacheTask(private val fragment: SettingsFragment) {

    suspend fun run() {
        fragment.requireContext().cacheDir?.let { fragment.deleteDirectory(it) }
        CacheManager.getInstance(fragment.requireContext()).clearAll()
        Glide.get(fragment.requireContext()).clearDiskCache()

        withContext(Dispatchers.Main) {
            ClearAppDataTask(fragment).run()
        }
    }
}
