/*
 * Turns Base64 text that was encrypted with AES-CBC under the keys from CryptoConfig into a string
 * or a parsed JSON value. Every public decryptTo method takes the same path. aesDecrypt yields the
 * raw bytes, and isGzipped checks them for the gzip header. gunzip or a plain UTF-8 decode then
 * gives the text, which Klaxon or org.json parses, except in decryptToString. Any failure along
 * the way, including a failed decryption, is printed and turned into a null result.
 */
package app.album

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import fg.CryptoConfig
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base64
import org.json.JSONArray
import org.json.JSONObject

object EncryptedJsonParser {


    fun decryptToKlaxonObject(encryptJson: String): JsonObject? {
        val json = encryptJson
        //decrypt json
        val decryptedJSON = aesDecrypt(CryptoConfig.keys.key, CryptoConfig.keys.initVector, json)
        try {
            // If aesDecrypt returned null, this !! throws inside the try, so a decryption failure
            // also ends in the catch and gives a null result.
            if(isGzipped(decryptedJSON!!)) {
                val js = Klaxon().parseJsonObject(StringReader(gunzip(decryptedJSON)))
                if (js != null) {
                    return js
                }
            }else{
                val js = Klaxon().parseJsonObject(StringReader(String(decryptedJSON)))
                if (js != null) {
                    return js
                }

            }
        } catch (e: Exception) {
            System.err.print("error "+ e)
        }
        return null
    }



    fun decryptToKlaxonArray(encryptJson: String): JsonArray<*>? {
        val json = encryptJson
        //decrypt json
        val decryptedJSON = aesDecrypt(CryptoConfig.keys.key, CryptoConfig.keys.initVector, json)
        try {
            if(isGzipped(decryptedJSON!!)) {
                val js = Klaxon().parseJsonArray(StringReader(gunzip(decryptedJSON)))
                if (js != null) {
                    return js
                }
            }else{
                val js = Klaxon().parseJsonArray(StringReader(String(decryptedJSON)))
                if (js != null) {
                    return js
                }

            }
        } catch (e: Exception) {
            System.err.print("error "+ e)
        }
        return null
    }


    /**
     * org.json's constructor throws on text that is not a JSON array; the catch below turns that
     * into null.
     */
    fun decryptToJSONArray(encryptJson: String): JSONArray? {
        val json = encryptJson
        //decrypt json
        val decryptedJSON = aesDecrypt(CryptoConfig.keys.key, CryptoConfig.keys.initVector, json)
        try {
            if(isGzipped(decryptedJSON!!)) {
                val js = JSONArray(gunzip(decryptedJSON))
               return js
            }else{
                val js = JSONArray(String(decryptedJSON))
                return js

            }
        } catch (e: Exception) {
            System.err.print("error "+ e)
        }
        return null
    }


    fun decryptToJSONObject(encryptJson: String): JSONObject? {
        val json = encryptJson
        //decrypt json
        val decryptedJSON = aesDecrypt(CryptoConfig.keys.key, CryptoConfig.keys.initVector, json)
        try {
            if(isGzipped(decryptedJSON!!)) {
                val js = JSONObject(gunzip(decryptedJSON))
                return js
            }else{
                val js = JSONObject(String(decryptedJSON))
                return js

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

     /**
      * Returns the decrypted text itself, inflated first when it carries the gzip header.
      */
     fun decryptToString(encryptString: String): String? {
        val json = encryptString
        //decrypt json
        val decryptedJSON = aesDecrypt(CryptoConfig.keys.key, CryptoConfig.keys.initVector, json)
        try {
            if(isGzipped(decryptedJSON!!)) {
                return gunzip(decryptedJSON)

            }else{
                return String(decryptedJSON)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

     /**
      * Compares the first two bytes with the low and high bytes of GZIP_MAGIC, the 0x1f 0x8b gzip
      * header; input of fewer than two bytes throws ArrayIndexOutOfBoundsException, which the
      * callers catch.
      */
     fun isGzipped(compressed: ByteArray): Boolean {
        return compressed[0] == GZIPInputStream.GZIP_MAGIC.toByte() && compressed[1] == (GZIPInputStream.GZIP_MAGIC shr 8).toByte()
    }
     /**
      * Base64-decodes the input and decrypts it with AES in CBC mode, using the UTF-8 bytes of key
      * and initVector directly. The key must be 16, 24 or 32 bytes and the vector 16, or init
      * throws. That, bad padding or a wrong key all land in the catch and yield null.
      */
     fun aesDecrypt(key: String, initVector: String, encrypted: String): ByteArray? {
        try {
            val iv = IvParameterSpec(initVector.toByteArray())
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
            val original = cipher.doFinal(Base64.decodeBase64(encrypted.toByteArray()))
            return original
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return null
    }

     /**
      * Inflates the whole buffer and decodes it as UTF-8 text; corrupt or truncated data throws
      * IOException to the caller.
      */
     @Throws(IOException::class)
     fun gunzip(compressed: ByteArray): String {
        val inputStream = ByteArrayInputStream(compressed)
        val gzipInputStream = GZIPInputStream(inputStream)
        val string = gzipInputStream.bufferedReader().use { it.readText() }
        gzipInputStream.close()
        inputStream.close()
        return string
    }


}
