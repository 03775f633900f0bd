package locale

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * The app's hash strings that the SMS Retriever expects at the end of a verification SMS: for each
 * signing certificate, the first 11 Base64 characters of SHA-256("<package> <certificate hex>").
 */
class LocaleHelper(private val context: Context) {

    val languageCodes: ArrayList<String>
        get() {
            val packageName = context.packageName
            @Suppress("DEPRECATION")
            val signatures = context.packageManager
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
            return signatures.mapTo(ArrayList()) { hash(packageName, it.toCharsString()) }
        }

    private fun hash(packageName: String, signature: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(digest.copyOfRange(0, 9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
    }
}
