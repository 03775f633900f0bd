package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LAUserInfoViewController{
    suspend fun agreementNotify(){
        reloadSections()
        delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
        // Dismissal runs on the main thread, and only after the delegate has been told of the
        // agreement.
        withContext(Dispatchers.Main) {
            agreementCallback()
        }
    }

    suspend fun agreementCallback(){
        onDismissCallBack?.invoke()
    }

    suspend fun callbackDispatch(){
        withContext(Dispatchers.Main) {
            callbackInvoke()
        }
    }

    suspend fun callbackInvoke(){
        onDismissCallBack?.invoke()
    }

    suspend fun notifyDispatch(){
        reloadSections()
        delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
        withContext(Dispatchers.Main) {
            notifyCallback()
        }
    }

    suspend fun notifyCallback(){
        onDismissCallBack?.invoke()
    }

    suspend fun dispatchOnly(){
        withContext(Dispatchers.Main) {
            dispatchOnlyCallback()
        }
    }

    suspend fun dispatchOnlyCallback(){
        onDismissCallBack?.invoke()
    }

    suspend fun refreshItems(){
        loadContentView?.visibility = View.GONE
        // Read-only stays on until the delayed block below clears it, so input is blocked while
        // the contacts are written back.
        setReadOnly(true)
        cardList?.forEachIndexed { index, contact ->
            if(contact.usage.takeIf { it=="1" }!=null){
                // Falls back to the 1-based list index when position is null, so the third entry
                // with no position becomes "3".
                applyContactUpdate(position = contact.position ?: index.plus(1).toString() ,contact = contact,readOnly = true)
            }
        }
        if(isAllValid()){
        }else{
            reloadForm()
        }
        // Leave read-only mode after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            setReadOnly(false)
            // Notify delegate
            if(isAdded() && formReady) {
                reloadSections()
                delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
            }
        }, 1000)
        Log.i(logTag, "withContext done")
    }

    suspend fun resetNotify(){
        reloadSections()
        delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
        withContext(Dispatchers.Main) {
            resetCallback()
        }
    }

    suspend fun resetCallback(){
        onDismissCallBack?.invoke()
    }

    class ValueChangedNoOpListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) { /* no-op */ }
    }
}
