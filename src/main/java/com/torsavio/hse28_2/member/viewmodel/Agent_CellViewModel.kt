/*
 * Builds the display state for one agent cell from a nullable `agentList` item and does nothing
 * after construction. The init block sets every LiveData holder, either by copying the matching
 * item field or by falling back to empty or false defaults. It also stores the optional button
 * callbacks. Views observe the holders and call the callbacks, and the class never writes to
 * either again.
 */
package com.torsavio.hse28_2.member.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import ve.DisplayPhone
import ve.Item
import ve.NameValue

/**
 * Holds one agent's display fields as MutableLiveData holders, filled once at construction, plus the button
 * callbacks the cell's views invoke.
 */
class Agent_CellViewModel(
    agentList: Item?,
    context: Context?,
    callButtonPressed: (() -> Unit)? = null,
    whatsappButtonPressed: (() -> Unit)? = null,
    smsButtonPressed: (() -> Unit)? = null,
    contactInfoButtonPressed: (() -> Unit)? = null,
    contactCardButtonPressed: (() -> Unit)? = null
) : ViewModel() {

    /**
     * Each holder made here is replaced by a new instance in init, so observers must attach after
     * construction. Because these are `var`s, reassigning one later would leave existing observers
     * watching the old, orphaned instance.
     */
    var displayName: MutableLiveData<String> = MutableLiveData()
    var displayDefaultMessage: MutableLiveData<String> = MutableLiveData()
    var displayAvatarUrl: MutableLiveData<String> = MutableLiveData()
    var displayLargeAvatarUrl: MutableLiveData<String> = MutableLiveData()
    /**
     * Seeded only from the item's `showLargeAvatarPopUp` flag, or false when there is no item;
     * nothing in this class toggles it.
     */
    var showLargeAvatarPopUp: MutableLiveData<Boolean> = MutableLiveData()
    var displayIsPhoneHidden: MutableLiveData<Boolean> = MutableLiveData()
    var displayPhoneHiddenMessage: MutableLiveData<String> = MutableLiveData()
    var displayPhones: MutableLiveData<List<DisplayPhone>> = MutableLiveData()
    var displayWeChatId: MutableLiveData<String> = MutableLiveData()
    var displayIsAgency: MutableLiveData<Boolean> = MutableLiveData()
    var displayNameCardUrl: MutableLiveData<String> = MutableLiveData()
    var displayEAAPersonalLicence: MutableLiveData<String> = MutableLiveData()
    var displayPersonalProfileDesc: MutableLiveData<String> = MutableLiveData()
    /**
     * Pairs the profile description with the WeChat id so one observer can react to both together,
     * with the description first and the id second.
     */
    var profileDescNWechatId: MutableLiveData<Pair<String, String>> = MutableLiveData()
    var displayLangSkillField: MutableLiveData<Boolean> = MutableLiveData()
    var displayShowLangOrder: MutableLiveData<List<NameValue>> = MutableLiveData()

    /**
     * Each callback stays null unless the matching constructor argument is given, so callers must
     * null-check before invoking.
     */
    var callButtonPressed: (() -> Unit)? = null
    var whatsappButtonPressed: (() -> Unit)? = null
    var smsButtonPressed: (() -> Unit)? = null
    var contactInfoButtonPressed: (() -> Unit)? = null
    var contactCardButtonPressed: (() -> Unit)? = null

    init {
        // A null item takes the default branch, so the view always gets a complete set of values
        // rather than a mix of set and unset holders.
        if (agentList != null) {
            displayName = MutableLiveData<String>().apply {
                // `setValue` on LiveData must run on the main thread, so this view-model has to be
                // constructed there; a background thread would need `postValue` instead.
                this.setValue(agentList.displayName)
            }
            displayDefaultMessage = MutableLiveData<String>().apply {
                this.setValue(agentList.displayDefaultMessage)
            }
            displayAvatarUrl = MutableLiveData<String>().apply {
                this.setValue(agentList.displayAvatarUrl)
            }
            displayLargeAvatarUrl = MutableLiveData<String>().apply {
                this.setValue(agentList.displayLargeAvatarUrl)
            }
            showLargeAvatarPopUp = MutableLiveData<Boolean>().apply {
                this.setValue(agentList.showLargeAvatarPopUp)
            }
            displayIsPhoneHidden = MutableLiveData<Boolean>().apply {
                this.setValue(agentList.displayIsPhoneHidden)
            }
            displayPhoneHiddenMessage = MutableLiveData<String>().apply {
                this.setValue(agentList.displayPhoneHiddenMessage)
            }
            // The item's phone list is passed by reference; no copy is made here.
            displayPhones = MutableLiveData<List<DisplayPhone>>().apply {
                this.setValue(agentList.displayPhones)
            }
            displayWeChatId = MutableLiveData<String>().apply {
                this.setValue(agentList.displayWeChatId)
            }
            displayIsAgency = MutableLiveData<Boolean>().apply {
                this.setValue(agentList.displayIsAgency)
            }
            displayNameCardUrl = MutableLiveData<String>().apply {
                this.setValue(agentList.displayNameCardUrl)
            }
            displayEAAPersonalLicence = MutableLiveData<String>().apply {
                this.setValue(agentList.displayEAAPersonalLicence)
            }
            displayPersonalProfileDesc = MutableLiveData<String>().apply {
                this.setValue(agentList.displayPersonalProfileDesc)
            }
            profileDescNWechatId = MutableLiveData<Pair<String, String>>().apply {
                // Reads the same two item fields as `displayPersonalProfileDesc` and
                // `displayWeChatId` but takes a one-time snapshot. Later changes to those two
                // holders are not reflected in this pair.
                this.setValue(Pair(agentList.displayPersonalProfileDesc, agentList.displayWeChatId))
            }
            displayLangSkillField = MutableLiveData<Boolean>().apply {
                this.setValue(agentList.displayLangSkillField)
            }
            displayShowLangOrder = MutableLiveData<List<NameValue>>().apply {
                this.setValue(agentList.displayShowLangOrder)
            }
        } else {

            // Defaults are set explicitly because a MutableLiveData created without a value holds
            // null and sends nothing to new observers. Seeding it makes bound views receive an
            // initial emission.
            displayName =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayDefaultMessage =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayAvatarUrl =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayLargeAvatarUrl =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            showLargeAvatarPopUp =
                MutableLiveData<Boolean>().apply {
                // All four Boolean holders default to false in this branch, so any view bound to
                // them starts hidden or off.
                this.setValue(false)
            }
            displayIsPhoneHidden =
                MutableLiveData<Boolean>().apply {
                this.setValue(false)
            }
            displayPhoneHiddenMessage =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayPhones =
                MutableLiveData<List<DisplayPhone>>().apply {
                // Each instance gets its own fresh empty list, so cells never share a mutable
                // default.
                this.setValue(ArrayList<DisplayPhone>())
            }
            displayWeChatId =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayIsAgency =
                MutableLiveData<Boolean>().apply {
                this.setValue(false)
            }
            displayNameCardUrl =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayEAAPersonalLicence =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            displayPersonalProfileDesc =
                MutableLiveData<String>().apply {
                this.setValue("")
            }
            // The default pair mirrors the two separate defaults for description and WeChat id,
            // keeping the three holders consistent.
            profileDescNWechatId =
                MutableLiveData<Pair<String, String>>().apply {
                this.setValue(Pair("", ""))
            }
            displayLangSkillField =
                MutableLiveData<Boolean>().apply {
                this.setValue(false)
            }

            // Like `displayPhones`, this defaults to a new empty list rather than null, so
            // observers can iterate without a null check.
            displayShowLangOrder = MutableLiveData<List<NameValue>>().apply {
                this.setValue(ArrayList<NameValue>())
            }

        }

        // `this.` is required because the constructor parameters share these property names. The
        // assignments run after both branches, so the callbacks are stored whether or not an item
        // was supplied.
        this.callButtonPressed = callButtonPressed
        this.whatsappButtonPressed = whatsappButtonPressed
        this.smsButtonPressed = smsButtonPressed
        this.contactInfoButtonPressed = contactInfoButtonPressed
        this.contactCardButtonPressed = contactCardButtonPressed
    }
}
