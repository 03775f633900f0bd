package com.torsavio.hse28_2.basic.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the envelope and text helpers that the data models read the server's answers with. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsJsonTest {

    private val key = "0123456789abcdef"
    private val iv = "fedcba9876543210"

    @After
    fun clearKeys() {
        System.clearProperty("app.crypto.key")
        System.clearProperty("app.crypto.iv")
    }

    private fun encrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray()))
    }

    @Test
    fun resultsSentAsPlainJsonAreReadAsTheyAre() {
        assertEquals("1", AppUtils.parseJsonObject4("""{"id":"1"}""")?.optString("id"))
    }

    @Test
    fun encryptedResultsAreDecryptedWithTheConfiguredKey() {
        System.setProperty("app.crypto.key", key)
        System.setProperty("app.crypto.iv", iv)
        assertEquals(3, AppUtils.parseJsonObject4(encrypt("""{"count":3}"""))?.optInt("count"))
    }

    @Test
    fun resultsThatCannotBeDecryptedGiveNull() {
        assertNull(AppUtils.parseJsonObject4("bm90IGpzb24gYW5kIG5vdCBhZXM="))
        assertNull(AppUtils.parseJsonObject4(""))
        assertNull(AppUtils.parseJsonObject4("null"))
    }

    @Test
    fun jsonValueAsStringGivesEmptyTextForMissingOrNullValues() {
        val klaxon = JsonObject(mutableMapOf<String, Any?>("n" to 2, "none" to null, "obj" to JsonObject(mutableMapOf<String, Any?>("a" to 1))))
        assertEquals("2", AppUtils.jsonValueAsString(klaxon, "n"))
        assertEquals("", AppUtils.jsonValueAsString(klaxon, "none"))
        assertEquals("{\"a\":1}", AppUtils.jsonValueAsString(klaxon, "obj"))
        assertEquals("", AppUtils.jsonValueAsString(JSONObject("""{"x":null}"""), "x"))
        assertEquals("", AppUtils.jsonValueAsString(null as JSONObject?, "x"))
    }

    @Test
    fun queryStringIsEncodedAndReadBackInOrder() {
        val query = AppUtils.buildQueryString(listOf("q" to "a b&c", "page" to 2, "empty" to null))
        assertEquals("q=a+b%26c&page=2&empty=", query)
        assertEquals(listOf("q" to "a b&c", "page" to "2", "empty" to ""), AppUtils.parseQueryParams(query))
        assertEquals(listOf("flag" to ""), AppUtils.parseQueryParams("?flag"))
    }

    @Test
    fun numbersFromTextAreNullWhenNotWhole() {
        assertEquals(12, AppUtils.stringToIntOrNull(" 12 "))
        assertNull(AppUtils.stringToIntOrNull("1.5"))
        assertNull(AppUtils.stringToIntOrNull(null))
        assertEquals(1234.5, AppUtils.parseDoubleOrNull("1,234.5")!!, 0.0)
        assertEquals(12.35f, AppUtils.toTwoDecimals("12.345"), 0f)
    }

    @Test
    fun unknownMainTypeFallsBackToTheAllChannel() {
        assertEquals(MobilePageChannel.RESIDENTIAL.tag, AppUtils.channelCodeToTag("5"))
        assertEquals(MobilePageChannel.ALL.tag, AppUtils.channelCodeToTag("99"))
    }

    private enum class Section { propertyBuy, news }

    @Test
    fun applicationIsFoundByItsName() {
        assertEquals(Section.news, AppUtils.toApplication<Section>("news"))
        assertNull(AppUtils.toApplication<Section>("News"))
    }

    @Test
    fun assessmentNumbersAreDigitGroups() {
        assertTrue(AppUtils.isValidAssessmentNo("1234-56-78901-23"))
        assertFalse(AppUtils.isValidAssessmentNo("12-3"))
        assertFalse(AppUtils.isValidAssessmentNo("1234-AB-78901"))
        assertEquals("--", AppUtils.substringBetween(" "))
        assertEquals("(x)", AppUtils.substringBetween("x", "(", ")"))
    }
}
