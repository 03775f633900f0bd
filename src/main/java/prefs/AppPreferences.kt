package prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * The app's key-value store over one SharedPreferences file. MyApplication builds it once with
 * [Builder]; every get or put before that fails. The short forms (set, save, bool, getValue, …)
 * are the names the callers use for the same reads and writes.
 */
object AppPreferences {

    private var preferences: SharedPreferences? = null

    class Builder {
        private var context: Context? = null
        private var mode: Int = Context.MODE_PRIVATE
        private var packageName: String? = null
        private var useDefaultFile = false

        fun setContext(context: Context) = apply { this.context = context }
        fun setMode(mode: Int) = apply { this.mode = mode }
        fun setPackageName(packageName: String) = apply { this.packageName = packageName }

        /** true keeps the values in the package's default preferences file ("<package>_preferences"). */
        fun setFlag(flag: Boolean) = apply { this.useDefaultFile = flag }

        fun build() {
            val ctx = requireNotNull(context) { "AppPreferences.Builder needs a context" }
            val base = packageName ?: ctx.packageName
            val name = if (useDefaultFile) base + "_preferences" else base
            preferences = ctx.getSharedPreferences(name, mode)
        }
    }

    fun getPrefs(): SharedPreferences =
        preferences ?: throw IllegalStateException("AppPreferences used before AppPreferences.Builder().build()")

    fun contains(key: String): Boolean = getPrefs().contains(key)

    // Strings
    fun getString(key: String, defValue: String = ""): String = getPrefs().getString(key, defValue) ?: defValue
    @JvmName("getStringOrNullDefault")
    fun getString(key: String, defValue: String?): String? = getPrefs().getString(key, defValue)
    fun getStringOrDefault(key: String, defValue: String): String = getString(key, defValue)
    fun getStringOr(key: String, defValue: String): String = getString(key, defValue)
    fun getStringOrNull(key: String): String? = getPrefs().getString(key, null)
    fun getValue(key: String): String = getString(key)
    fun getStringValue(key: String): String = getString(key)
    fun getPreference(key: String): String = getString(key)
    fun readString(key: String): String = getString(key)
    fun get(key: String): String = getString(key)

    fun putString(key: String, value: String?) = getPrefs().edit().putString(key, value).apply()
    fun setString(key: String, value: String?) = putString(key, value)
    fun saveString(key: String, value: String?) = putString(key, value)
    fun save(key: String, value: String?) = putString(key, value)

    // Booleans
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = getPrefs().getBoolean(key, defValue)
    fun getBool(key: String, defValue: Boolean): Boolean = getBoolean(key, defValue)
    fun bool(key: String, defValue: Boolean): Boolean = getBoolean(key, defValue)

    /** null when the key was never stored, so "unset" stays apart from false. */
    fun getBooleanOrNull(key: String): Boolean? = if (contains(key)) getBoolean(key) else null

    fun putBoolean(key: String, value: Boolean) = getPrefs().edit().putBoolean(key, value).apply()
    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)
    fun setBool(key: String, value: Boolean) = putBoolean(key, value)

    // Numbers
    fun getInt(key: String, defValue: Int = 0): Int = getPrefs().getInt(key, defValue)
    fun putInt(key: String, value: Int) = getPrefs().edit().putInt(key, value).apply()
    fun setInt(key: String, value: Int) = putInt(key, value)

    fun getLong(key: String, defValue: Long = 0L): Long = getPrefs().getLong(key, defValue)
    fun putLong(key: String, value: Long) = getPrefs().edit().putLong(key, value).apply()
    fun setLong(key: String, value: Long) = putLong(key, value)

    fun getFloat(key: String, defValue: Float = 0f): Float = getPrefs().getFloat(key, defValue)
    fun putFloat(key: String, value: Float) = getPrefs().edit().putFloat(key, value).apply()

    /** Doubles are kept as their raw long bits, so no precision is lost. */
    fun getDouble(key: String, defValue: Double = 0.0): Double =
        if (contains(key)) java.lang.Double.longBitsToDouble(getPrefs().getLong(key, 0L)) else defValue
    fun putDouble(key: String, value: Double) =
        getPrefs().edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()

    // Values of any kind
    /** The stored value when it has the default's type, otherwise the default. */
    inline fun <reified T> get(key: String, defValue: T): T = (getPrefs().all[key] as? T) ?: defValue

    /** Stores the value under its own type; null removes the key. */
    fun put(key: String, value: Any?) {
        val editor = getPrefs().edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
    fun set(key: String, value: Any?) = put(key, value)
    fun setValue(key: String, value: Any?) = put(key, value)

    /** Keeps the latest payload of a named event (e.g. "scrollPic") and logs it. */
    fun logEvent(name: String, payload: String) {
        Log.i("AppPreferences", "$name: $payload")
        putString(name, payload)
    }
}
