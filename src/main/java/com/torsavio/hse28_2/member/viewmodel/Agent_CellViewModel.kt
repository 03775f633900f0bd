package com.torsavio.hse28_2.member.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as r_2
import ve.DisplayPhone as DisplayPhone2
import ve.Item as ListingItem
import ve.NameValue

/**
 * Holds one agent's display fields as r_2 holders, filled once at construction, plus the button
 * callbacks the cell's views invoke.
 */
class Agent_CellViewModel(
    agentList: ListingItem?,
    context: Context?,
    callButtonPressed: (() -> Unit)? = null,
    whatsappButtonPressed: (() -> Unit)? = null,
    smsButtonPressed: (() -> Unit)? = null,
    contactInfoButtonPressed: (() -> Unit)? = null,
    contactCardButtonPressed: (() -> Unit)? = null
) : ViewModel() {

    /**
     * Each holder is replaced with a filled one in init, so these initial empty instances are
     * never observed once construction finishes.
     */
    var displayName: r_2<String> = r_2()
    var displayDefaultMessage: r_2<String> = r_2()
    var displayAvatarUrl: r_2<String> = r_2()
    var displayLargeAvatarUrl: r_2<String> = r_2()
    var showLargeAvatarPopUp: r_2<Boolean> = r_2()
    var displayIsPhoneHidden: r_2<Boolean> = r_2()
    var displayPhoneHiddenMessage: r_2<String> = r_2()
    var displayPhones: r_2<List<DisplayPhone2>> = r_2()
    var displayWeChatId: r_2<String> = r_2()
    var displayIsAgency: r_2<Boolean> = r_2()
    var displayNameCardUrl: r_2<String> = r_2()
    var displayEAAPersonalLicence: r_2<String> = r_2()
    var displayPersonalProfileDesc: r_2<String> = r_2()
    var profileDescNWechatId: r_2<Pair<String, String>> = r_2()
    var displayLangSkillField: r_2<Boolean> = r_2()
    var displayShowLangOrder: r_2<List<NameValue>> = r_2()

    var callButtonPressed: (() -> Unit)? = null
    var whatsappButtonPressed: (() -> Unit)? = null
    var smsButtonPressed: (() -> Unit)? = null
    var contactInfoButtonPressed: (() -> Unit)? = null
    var contactCardButtonPressed: (() -> Unit)? = null

    init {
        if (agentList != null) {
            // Each field is copied from the agent as it stands at construction; later changes to
            // the agent object do not reach these holders.
            displayName = r_2<String>().apply {
                this.setValue(agentList.displayName)
            }
            displayDefaultMessage = r_2<String>().apply {
                this.setValue(agentList.displayDefaultMessage)
            }
            displayAvatarUrl = r_2<String>().apply {
                this.setValue(agentList.displayAvatarUrl)
            }
            displayLargeAvatarUrl = r_2<String>().apply {
                this.setValue(agentList.displayLargeAvatarUrl)
            }
            showLargeAvatarPopUp = r_2<Boolean>().apply {
                this.setValue(agentList.showLargeAvatarPopUp)
            }
            displayIsPhoneHidden = r_2<Boolean>().apply {
                this.setValue(agentList.displayIsPhoneHidden)
            }
            displayPhoneHiddenMessage = r_2<String>().apply {
                this.setValue(agentList.displayPhoneHiddenMessage)
            }
            displayPhones = r_2<List<DisplayPhone2>>().apply {
                this.setValue(agentList.displayPhones)
            }
            displayWeChatId = r_2<String>().apply {
                this.setValue(agentList.displayWeChatId)
            }
            displayIsAgency = r_2<Boolean>().apply {
                this.setValue(agentList.displayIsAgency)
            }
            displayNameCardUrl = r_2<String>().apply {
                this.setValue(agentList.displayNameCardUrl)
            }
            displayEAAPersonalLicence = r_2<String>().apply {
                this.setValue(agentList.displayEAAPersonalLicence)
            }
            displayPersonalProfileDesc = r_2<String>().apply {
                this.setValue(agentList.displayPersonalProfileDesc)
            }
            // The description and WeChat id are also published together as one pair, so an
            // observer can react to both at once. It is built from the same agent fields as the
            // two single holders, so on construction the pair and those holders agree.
            profileDescNWechatId = r_2<Pair<String, String>>().apply {
                this.setValue(Pair(agentList.displayPersonalProfileDesc, agentList.displayWeChatId))
            }
            displayLangSkillField = r_2<Boolean>().apply {
                this.setValue(agentList.displayLangSkillField)
            }
            displayShowLangOrder = r_2<List<NameValue>>().apply {
                this.setValue(agentList.displayShowLangOrder)
            }
        } else {

            displayName =
                r_2<String>().apply {
                this.setValue("")
            }
            displayDefaultMessage =
                r_2<String>().apply {
                this.setValue("")
            }
            displayAvatarUrl =
                r_2<String>().apply {
                this.setValue("")
            }
            displayLargeAvatarUrl =
                r_2<String>().apply {
                this.setValue("")
            }
            showLargeAvatarPopUp =
                r_2<Boolean>().apply {
                this.setValue(false)
            }
            displayIsPhoneHidden =
                r_2<Boolean>().apply {
                this.setValue(false)
            }
            displayPhoneHiddenMessage =
                r_2<String>().apply {
                this.setValue("")
            }
            displayPhones =
                r_2<List<DisplayPhone2>>().apply {
                // An empty list rather than none, so code iterating the phones draws no rows
                // instead of failing.
                this.setValue(ArrayList<DisplayPhone2>())
            }
            displayWeChatId =
                r_2<String>().apply {
                this.setValue("")
            }
            displayIsAgency =
                r_2<Boolean>().apply {
                this.setValue(false)
            }
            displayNameCardUrl =
                r_2<String>().apply {
                this.setValue("")
            }
            displayEAAPersonalLicence =
                r_2<String>().apply {
                this.setValue("")
            }
            displayPersonalProfileDesc =
                r_2<String>().apply {
                this.setValue("")
            }
            profileDescNWechatId =
                r_2<Pair<String, String>>().apply {
                // Matches the empty description and empty WeChat id set just above, so the pair
                // stays consistent with the single holders.
                this.setValue(Pair("", ""))
            }
            displayLangSkillField =
                r_2<Boolean>().apply {
                this.setValue(false)
            }

            displayShowLangOrder = r_2<List<NameValue>>().apply {
                this.setValue(ArrayList<NameValue>())
            }

        }

        // Callbacks are copied into mutable properties so the owner can replace them later; each
        // stays null when not supplied, so callers must check before invoking.
        this.callButtonPressed = callButtonPressed
        this.whatsappButtonPressed = whatsappButtonPressed
        this.smsButtonPressed = smsButtonPressed
        this.contactInfoButtonPressed = contactInfoButtonPressed
        this.contactCardButtonPressed = contactCardButtonPressed
    }
}
