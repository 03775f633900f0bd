package com.torsavio.hse28_2.basic.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TextValuesTest {

    @Test
    fun hkidCheckDigit() {
        assertTrue(validateHkid("A123456(3)"))
        assertTrue(validateHkid("a1234563"))
        assertTrue(validateHkid("AB987654(3)"))
        assertFalse(validateHkid("A123456(4)"))
        assertFalse(validateHkid("123456(3)"))
        assertFalse(validateHkid(null))
    }

    @Test
    fun channelsByTagAndCode() {
        assertEquals(BuyRent.RENT, findBuyRentByTag("Rent"))
        assertNull(findBuyRentByTag("lease"))
        assertEquals(MobilePageChannel.OFFICE, "office".findChannelByTag())
        assertEquals("apartment", channelCodeToTag("5"))
        assertEquals("all", channelCodeToTag(""))
        assertEquals(MobilePageChannel.SHOP, toMobilePageChannel("8"))
        assertEquals(MobilePageChannel.CARPARK, toMobilePageChannel("carpark"))
        assertNull(toMobilePageChannel("nothing"))
    }

    @Test
    fun jsonValueUnderKeyOrTag() {
        val json = JsonObject(mutableMapOf<String, Any?>("step" to 2, "name" to "x"))
        assertEquals("2", jsonValueAsString(json, tag = "step"))
        assertEquals("x", jsonValueAsString(json, "name"))
        assertEquals("x", json.getStringValue("name"))
        assertEquals("", json.getStringValue("missing"))
    }
}
