/*
 * Turns one Comment into a set of observable LiveData fields plus optional action callbacks for a
 * single cell in a comment list. The init block chooses one of three fillings: a furniture mapping
 * that reads the Comment's plain fields into both field groups, a general mapping that reads the
 * comment_-prefixed Comment fields into their matching comment_ fields, or blank and false
 * defaults when no Comment is given. All values are set once with `value` during construction, so
 * observers attached later receive them on their first delivery. The callbacks are stored as given
 * and are meant to be invoked by the cell's buttons.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Each callback parameter defaults to null, so a caller passes only the actions the cell should
 * support; isFurniture defaults to false, which selects the general mapping.
 */
class CommentList_CellViewModel(comment: Comment?,
                                context: Context?,
                                callButtonPressed: (() -> Unit)? = null,
                                whatsappButtonPressed: (() -> Unit)? = null,
                                emailButtonPressed: (() -> Unit)? = null,
                                reportButtonPressed: (() -> Unit)? = null,
                                deleteButtonPressed: (() -> Unit)? = null,
                                wechatButtonPressed: (() -> Unit)? = null,
                                infoButtonPressed: (() -> Unit)? = null,
                                isFurniture: Boolean = false) :
    ViewModel() {
    /**
     * Fields a branch does not assign keep a null value rather than an empty string, so observers
     * must tolerate null.
     */
    var id = MutableLiveData<String>()
    var name = MutableLiveData<String>()
    var avatar = MutableLiveData<String>()
    var content = MutableLiveData<String>()
    var date = MutableLiveData<String>()
    var email = MutableLiveData<String>()
    var phone = MutableLiveData<String>()
    var userid = MutableLiveData<String>()
    var whatsapp = MutableLiveData<Boolean>()
    var phoneIsHidden = MutableLiveData<Boolean>()
    var emailIsHidden = MutableLiveData<Boolean>()

    //Comment
    var comment_adid = MutableLiveData<String>()
    /**
     * In the furniture mapping these are copies of the plain fields (for example, comment_content
     * equals content), while the general mapping reads separate comment_ fields from the Comment.
     */
    var comment_content = MutableLiveData<String>()
    var comment_date = MutableLiveData<String>()
    var comment_delete = MutableLiveData<Boolean>()
    var comment_delete_buyer = MutableLiveData<Boolean>()
    var comment_delete_itemowner = MutableLiveData<Boolean>()

    var comment_email = MutableLiveData<String>()
    var comment_id = MutableLiveData<String>()
    var comment_ip = MutableLiveData<String>()
    var comment_name = MutableLiveData<String>()
    var comment_owner = MutableLiveData<String>()
    var comment_receiver = MutableLiveData<String>()
    var comment_phone = MutableLiveData<String>()
    var comment_wechat = MutableLiveData<String>()
    var comment_whatsapp = MutableLiveData<Boolean>()

    /**
     * Nullable, so a button handler can skip the call with `?.invoke()` when no action was
     * supplied.
     */
    var callButtonPressed: (() -> Unit)? = null
    var whatsappButtonPressed: (() -> Unit)? = null
    var emailButtonPressed: (() -> Unit)? = null
    var reportButtonPressed: (() -> Unit)? = null
    var deleteButtonPressed: (() -> Unit)? = null
    var infoButtonPressed: (() -> Unit)? = null
    var wechatButtonPressed: (() -> Unit)? = null

    init {
        if (comment != null){
            // The furniture mapping leaves id, email, phone, whatsapp, comment_adid, comment_ip,
            // comment_receiver and the three delete flags unassigned.
            if (isFurniture){
                avatar.value = comment.avatar
                phoneIsHidden.value = comment.phoneIsHidden
                emailIsHidden.value = comment.emailIsHidden
                userid.value = comment.userid
                content.value = comment.content
                date.value = comment.date
                userid.value = comment.userid
                name.value = comment.name
                comment_date.value= comment.date
                comment_email.value = if (comment.email == "0") "" else comment.email
                comment_id.value = comment.id
                // The comment's owner is taken to be its poster's userid, since this mapping reads
                // no separate owner field.
                comment_owner.value = comment.userid
                comment_content.value = comment.content
                comment_name.value = comment.name
                comment_phone.value = if (comment.phone == "0") "" else comment.phone
                // Every "--" is removed, so "ab--cd" becomes "abcd"; a null wechat_id stays null
                // through the safe call.
                comment_wechat.value = comment.wechat_id?.replace("--","")
                comment_whatsapp.value = comment.whatsapp
            }else{
                // Here the plain fields are copied unchanged, including email and phone, so "0" is
                // not blanked in them.
                id.value = comment.id
                name.value = comment.name
                avatar.value = comment.avatar
                content.value = comment.content
                date.value = comment.date
                email.value = comment.email
                phone.value= comment.phone
                userid.value = comment.userid
                whatsapp.value = comment.whatsapp
                phoneIsHidden.value = comment.phoneIsHidden
                emailIsHidden.value = comment.emailIsHidden
                comment_adid.value = comment.comment_adid
                comment_content.value = comment.comment_content
                comment_date.value= comment.comment_date
                comment_delete.value= comment.comment_delete
                comment_delete_buyer.value= comment.comment_delete_buyer
                comment_delete_itemowner.value= comment.comment_delete_itemowner
                // Only the comment_ copies blank a "0", matching the furniture branch's treatment
                // of email and phone.
                comment_email.value = if (comment.comment_email == "0") "" else comment.comment_email
                comment_id.value = comment.comment_id
                comment_ip.value= comment.comment_ip
                comment_name.value = comment.comment_name
                comment_owner.value = comment.comment_owner
                comment_receiver.value = comment.comment_receiver
                comment_phone.value = if (comment.comment_phone == "0") "" else comment.comment_phone
                comment_wechat.value = comment.comment_wechat
                comment_whatsapp.value = comment.comment_whatsapp
            }

        }else{
            // With no Comment, strings become "" and flags false so bound views show nothing;
            // phone and userid are not assigned here.
            id.value = ""
            name.value = ""
            avatar.value = ""
            content.value = ""
            date.value = ""
            email.value = ""
            whatsapp.value = false
            phoneIsHidden.value = false
            emailIsHidden.value = false

            comment_adid.value = ""
            comment_content.value = ""
            comment_date.value= ""
            comment_delete.value= false
            comment_delete_buyer.value = false
            comment_delete_itemowner.value= false

            comment_email.value = ""
            comment_id.value = ""
            comment_ip.value = ""
            comment_name.value = ""
            comment_owner.value= ""
            comment_receiver.value = ""
            comment_phone.value = ""
            comment_wechat.value = ""
            comment_whatsapp.value = false
        }
        // The callbacks are assigned after the fields in every case, whether or not a Comment was
        // given.
        this.callButtonPressed = callButtonPressed
        this.whatsappButtonPressed = whatsappButtonPressed
        this.emailButtonPressed = emailButtonPressed
        this.reportButtonPressed = reportButtonPressed
        this.deleteButtonPressed = deleteButtonPressed
        this.infoButtonPressed = infoButtonPressed
        this.wechatButtonPressed = wechatButtonPressed
    }
}
