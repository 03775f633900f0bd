package cache

import android.content.Context
import java.io.File

/**
 * The app's cache folders (internal and external cache dirs): clearAll empties them.
 */
class CacheManager private constructor(private val context: Context) {

    companion object {
        fun getInstance(context: Context) = CacheManager(context.applicationContext ?: context)
    }

    fun clearAll() {
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach(File::deleteRecursively)
        }
    }
}
