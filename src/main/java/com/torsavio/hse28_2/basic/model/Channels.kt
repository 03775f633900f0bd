package com.torsavio.hse28_2.basic.model

import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import hk.com.squarefoot.app.R

/*
 * Buy/rent and page channels as the arguments, preferences and server parameters carry them: by
 * tag ("buy", "apartment", …) or, for channels, by main type code ("5", "7", …).
 */

/** The BuyRent whose tag is [this] (any case), null for an unknown tag. */
fun String.findBuyRentByTag(): BuyRent? = BuyRent.values().firstOrNull { it.tag.equals(trim(), ignoreCase = true) }

@JvmName("findBuyRentByTagOf")
fun findBuyRentByTag(buyRent: String?): BuyRent? = buyRent?.findBuyRentByTag()

fun toBuyRent(tag: String?): BuyRent? = findBuyRentByTag(tag)

fun parseBuyRent(tag: String?): BuyRent? = findBuyRentByTag(tag)

/** The channel whose tag is [this] (any case), null for an unknown tag. */
fun String.findChannelByTag(): MobilePageChannel? =
    MobilePageChannel.values().firstOrNull { it.tag.equals(trim(), ignoreCase = true) }

@JvmName("findChannelByTagOf")
fun findChannelByTag(tag: String?): MobilePageChannel? = tag?.findChannelByTag()

fun parseMobilePageChannel(tag: String?): MobilePageChannel? = findChannelByTag(tag)

/** The channel of a main type code ("5" residential, "7" office, …), null for an unknown code. */
fun String.channelCodeToChannel(): MobilePageChannel? {
    val code = trim()
    if (code.isEmpty()) return null
    return MobilePageChannel.values().firstOrNull { it.type() == code }
}

@JvmName("channelCodeToChannelOf")
fun channelCodeToChannel(code: String?): MobilePageChannel? = code?.channelCodeToChannel()

/** The tag of the channel of main type [code]; the ALL tag for an unknown code. */
fun channelCodeToTag(code: String?): String = (channelCodeToChannel(code) ?: MobilePageChannel.ALL).tag

/** The channel that [this] names, as a tag or as a main type code. */
fun String.toMobilePageChannel(): MobilePageChannel? = findChannelByTag() ?: channelCodeToChannel()

@JvmName("toMobilePageChannelOf")
fun toMobilePageChannel(value: String?): MobilePageChannel? = value?.toMobilePageChannel()

/** The display name of the channel with [tag] (or main type code), the "property" label for ALL or an unknown one. */
fun Fragment.getChannelDisplayName(tag: String?): String =
    getString((tag?.toMobilePageChannel() ?: MobilePageChannel.ALL).name_3())

/** Menu criteria as "key=value" pairs for the log. */
fun criteriaToString(criteria: List<Pair<String, String?>>?): String =
    criteria.orEmpty().joinToString(", ", "[", "]") { "${it.first}=${it.second}" }

/** The (normal, selected) icons of a nearby-facilities group: drawables named after it, else the place marker. */
fun getCategoryIcons(name: String): Pair<Int, Int> {
    val icon = name.iconDrawableRes() ?: R.drawable.place_marker
    return Pair(icon, "${name}_selected".iconDrawableRes() ?: icon)
}
