package utils

import java.io.File

/** File helpers of the photo picker. */
object FileUtils {
    /** The extension of [file] in lower case ("pdf"), "" when its name has none. */
    fun getExtension(file: File): String = file.extension.lowercase()
}
