package fg

/**
 * Settings of the encrypted-answer protocol (data.encrypt == "1"): the AES key and IV that
 * EncryptedJsonParser reads. They are not kept in the code: they come from the JVM properties
 * app.crypto.key and app.crypto.iv (set by the start command and the tests); unset, decryption
 * fails and the callers' error path runs.
 */
object CryptoConfig {
    class Keys(val key: String, val initVector: String)

    val keys: Keys
        get() = Keys(System.getProperty("app.crypto.key", ""), System.getProperty("app.crypto.iv", ""))
}
