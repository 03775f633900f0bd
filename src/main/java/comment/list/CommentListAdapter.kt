/*
 * Shows a list of CommentItem values as RecyclerView rows, with an optional footer view after the
 * last comment. onItemsChanged takes a copy of the new list, swaps it in, and uses DiffUtil to
 * send per-item changes matched on commentId. Each CommentViewHolder fills the row's text and sets
 * up its contact buttons: WhatsApp or WeChat, call, and email. It also sets up a delete button
 * that asks for confirmation before calling CommentActionDataModel, and a link that opens
 * PropertyDetailViewController. A successful delete comes back through the holder's model
 * callback, which shows a message and asks the adapter's delegate to refresh.
 */
package comment.list

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.CommentListItemBinding
import app.comment.CommentItem
import app.menu2.BaseItemAdapter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.loadImageIfValidUrl
import com.torsavio.hse28_2.basic.model.setDrawableOnTextView
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setTextViewIcon
import com.torsavio.hse28_2.basic.model.showCopyDialogDefaults
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showMessage
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.member.comment.adapter.CommentListAdapterDelegate
import com.torsavio.hse28_2.member.comment.model.CommentActionDataModel
import com.torsavio.hse28_2.member.comment.model.CommentActionDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * Comment rows take adapter positions 0 to items.size - 1, and the footer, when set, takes the
 * position after them. Because of this, an adapter position is also a valid index into items.
 */
class CommentListAdapter(private val context: Context, val fragment: Fragment) : BaseItemAdapter() {
    val TAG = "CommentListAdapter"
    /**
     * Never changed in place; onItemsChanged replaces it with a fresh copy, so a list kept by the
     * caller can't alter the rows.
     */
    private var items: List<CommentItem>  = emptyList()
    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; any type other than
     * ITEM_VIEW_TYPE is built as the footer holder.
     */
    var ITEM_VIEW_TYPE = 0
    val FOOTER_VIEW_TYPE = 1
    /**
     * Read from preferences once, when the adapter is constructed, so a language change made later
     * isn't seen by this instance.
     */
    private val isEnglish = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
    /**
     * Null means the footer row is absent, so getItemCount and getItemViewType both treat the list
     * as comments only.
     */
    private var footerView: View? = null

    /**
     * Receives didRefresh after a comment is deleted successfully.
     */
    var delegate: CommentListAdapterDelegate? = null
    override fun  onItemsChanged(items: List<Any>) {
        // The old snapshot has to be taken before items is reassigned, because DiffUtil compares
        // it against the new list.
        val oldList = this.items.toList()
        // For example, old [A, B] and new [B, C] produce a removal at 0 and an insertion at 1. B
        // is rebound only if its contents differ.
        val newList = (items as MutableList<CommentItem>).toList()
        this.items = newList
        dispatchDiff(oldList, newList)
    }

    /**
     * calculateDiff runs on the calling thread. Its positions refer to comment rows only, and the
     * footer comes after them, so it shifts with inserts and removals.
     */
    fun dispatchDiff(
        oldList: List<CommentItem>,
        newList: List<CommentItem>
    ) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Row identity is the commentId alone, so two items whose commentIds are both null
                // count as the same row.
                return oldList[oldItemPosition].commentId == newList[newItemPosition].commentId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Relies on CommentItem's equals; an item with the same id that compares equal
                // isn't rebound.
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

        })
        // A failure here is logged and swallowed. At that point items already holds the new list,
        // so later binds read it.
        try {
            diff.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e(TAG, "dispatchUpdatesTo error}")
        }
    }

    fun setFooterView(view: View) {
        // Must be read before footerView is assigned, because the assignment changes what
        // itemCount returns.
        val hadFooter = footerView != null
        footerView = view
        // itemCount already includes the footer here, so the last position is inserted when the
        // footer is new and refreshed after that.
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    /**
     * For example, 3 comments plus a footer give 4 rows, with the footer at position 3.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) {
            items.size
        } else {
            items.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position, and only while a footer exists, maps to the footer. With no
        // footer, every position is a comment.
        return if (position == itemCount - 1 && footerView != null) {
            FOOTER_VIEW_TYPE
        } else {
            ITEM_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Footer rows need no binding, because the supplied view is shown exactly as it is.
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE -> {
                when (holder) {
                    is CommentViewHolder -> {
                        // An exception partway through bind is printed and dropped, so the row may
                        // be left partly filled with a recycled row's old values.
                        try {
                            holder.bind(items[position])
                        } catch (e: Exception) {
                            println(e.toString() + "\njava.lang.Object cannot be cast to service apt")
                        }
                    }
                }
            }

            FOOTER_VIEW_TYPE -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE -> {
                val binding = CommentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CommentViewHolder(binding)
            }

            else -> ExtraViewHolder(footerView!!)
        }
    }

    inner class ExtraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The holder acts as the model's delegate, so delete results come back to the row that asked
     * for them.
     */
    inner class CommentViewHolder(private val binding: CommentListItemBinding) : RecyclerView.ViewHolder(binding.root), CommentActionDataModelDelegate {
        /**
         * Created on the first delete and then reused across rebinds of this holder. Its delegate
         * is set once, here.
         */
        private val model: CommentActionDataModel by lazy {
            val model = CommentActionDataModel(binding.root.context)
            model.delegate = this
            model
        }

        /**
         * Does nothing once the fragment is detached. Otherwise it shows the success text with a
         * 3000 duration and asks the adapter's delegate to refresh the list.
         */
        override fun didDeleteComment(result: String?) {
            if (fragment.isAdded) {
                val message = fragment.getString(R.string.common_success, fragment.getString(R.string.commentList_delete))
                fragment.showMessage(message, 3000)
                delegate?.didRefresh()
            }
        }

        /**
         * Errors reported by the model produce no feedback in the row.
         */
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?,
            tag: String?
        ) {
        }
        /**
         * Every view in the row is set on each call, both enabled and disabled states, so a
         * recycled holder doesn't keep the previous comment's state.
         */
        fun bind(item: CommentItem) {
            Log.i(TAG, "picDetail: ${item.commentId}")
            Log.i(TAG, "commentPhone: ${item.commentPhone}")
            Log.i(TAG, "commentEmail: ${item.commentEmail}")
            // A value of just "0" is treated as empty
            val phone = if (item.commentPhone?.length == 1) item.commentPhone?.replace("0","") else item.commentPhone
            val email = if (item.commentEmail?.length == 1) item.commentEmail?.replace("0","") else item.commentEmail

            binding.tvCheckMsgMemberName.setTextOrHide(item.commentName)
            binding.tvCheckMsgContent.setTextOrHide(item.commentContent)
            binding.tvCheckMsgUserId.text = binding.tvCheckMsgUserId.context.getString(R.string.comment_id_with, item.commentId)
            binding.tvCheckMsgDate.text = item.commentDate
            // Visibility follows the raw field, but the text uses the cleaned value. So an email
            // of "0" keeps the line visible with an empty address.
            binding.tvCheckMsgEmail.visibility = if (item.commentEmail?.length ?: 0 > 0) View.VISIBLE else View.GONE
            binding.tvCheckMsgEmail.text = binding.tvCheckMsgEmail.context.getString(R.string.check_message_email, (email ?: "").substringBetween())
            binding.tvCheckMsgTel.visibility = if (item.commentPhone?.length ?: 0 > 0) View.VISIBLE else View.GONE
            binding.tvCheckMsgTel.text = binding.tvCheckMsgTel.context.getString(R.string.check_message_phone, (phone ?: "").substringBetween())
            binding.tvCheckMsgWechat.visibility = if (item.commentWechat?.length ?: 0 > 0) View.VISIBLE else View.GONE
            binding.tvCheckMsgWechat.text = binding.tvCheckMsgWechat.context.getString(R.string.check_message_wechat, item.commentWechat)

            // The mode defaults to "HK". HK mode prefers WhatsApp, then WeChat, then a disabled
            // WhatsApp button. Any other mode offers only WeChat or a disabled button.
            if (AppPreferences.getString("CNorHKmode", "HK") == "HK") {
                // WhatsApp is offered only when the field is exactly "0"; any other value falls
                // through to the WeChat check.
                if (item.commentWhatsapp == "0") {
                    binding.checkMsgWhatsapp.apply {
                        text = String.format(resources.getString(R.string.contactInfo_action_whatsapp), "")
                        setDrawableOnTextView(context, R.drawable.whatsapp_filled_left, this)
                        isEnabled = true
                        setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                // The cleaned phone is sent; when it is null, the tap does
                                // nothing.
                                phone?.let { openWhatsApp(it, item.commentContent ?: "") }
                            }
                        })
                    }
                } else {
                    if (item.commentWechat?.length ?: 0 > 0) {
                        binding.checkMsgWhatsapp.apply {
                            val spacer = ""
                            text = String.format(resources.getString(R.string.contactInfo_action_wechat), spacer)
                            setDrawableOnTextView(context, R.drawable.wechat_resize, this)
                            isEnabled = true
                            setOnClickListener(object : ThrottledClickListener() {
                                override fun onThrottledClick(v: View) {
                                    item.commentWechat?.let {
                                        // Opens the copy dialog holding the WeChat id, with an
                                        // empty second value.
                                        fragment.requireActivity().showCopyDialogDefaults(Pair(it, ""))
                                    }
                                }
                            })
                        }
                    } else {
                        binding.checkMsgWhatsapp.apply {
                            text = String.format(resources.getString(R.string.contactInfo_action_whatsapp), "")
                            setTextViewIcon(context, R.drawable.whatsapp_filled_left, R.color.color_LightGray, this)
                            // Disabling the view stops any click listener left over from a
                            // recycled row from firing.
                            isEnabled = false
                        }
                    }
                }
            } else {
                if (item.commentWechat?.length ?: 0 > 0) {
                    binding.checkMsgWhatsapp.apply {
                        val spacer = ""
                        text = String.format(resources.getString(R.string.contactInfo_action_wechat), spacer)
                        setDrawableOnTextView(context, R.drawable.wechat_resize, this)
                        isEnabled = true
                        setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                item.commentWechat?.let {
                                    fragment.requireActivity().showCopyDialogDefaults(Pair(it, ""))
                                }
                            }
                        })
                    }
                } else {
                    binding.checkMsgWhatsapp.apply {
                        text = String.format(resources.getString(R.string.contactInfo_action_whatsapp), "")
                        // Outside HK mode, the disabled button shows the WeChat icon, even though
                        // the text is the WhatsApp action.
                        setTextViewIcon(context, R.drawable.wechat_resize, R.color.color_LightGray, this)
                        isEnabled = false
                    }
                }
            }

            val callText = binding.checkMsgCall
            // Calling is enabled only when the cleaned phone is non-empty. The listener reads the
            // same cleaned value.
            if (phone?.length ?: 0 > 0) {
                callText.isEnabled = true
                setDrawableOnTextView(callText.context, R.drawable.call_left, callText)
                callText.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        phone?.let { dial(it) }
                    }
                })
            } else {
                setTextViewIcon(callText.context, R.drawable.call_left, R.color.color_LightGray, callText)
                callText.isEnabled = false
            }

            val emailText = binding.checkMsgEmail
            // Email works the same way as calling: it is enabled on the cleaned value, and the tap
            // opens a compose screen addressed to it with an empty subject and body.
            if (email?.length ?: 0 > 0) {
                setDrawableOnTextView(emailText.context, R.drawable.envelope_resize, emailText)
                emailText.isEnabled = true
                emailText.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        email?.let { sendEmail(arrayOf(it),"","") }
                    }
                })
            } else {
                setTextViewIcon(emailText.context, R.drawable.envelope_resize, R.color.color_LightGray, emailText)
                emailText.isEnabled = false
            }

            val deleteText = binding.tvDelete
            deleteText.text = deleteText.context.getString(R.string.commentList_delete)
            deleteText.background = deleteText.context.createBackgroundDrawable(R.color.color_superLightGray, R.color.color_white, R.color.color_black, 2)
            deleteText.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Deletion runs only on the positive button; cancelling or dismissing the
                    // dialog does nothing. A null commentId also skips the call.
                    AlertDialog.Builder(v.context)
                        .setMessage(v.resources?.getString(R.string.common_confirmation, v.resources?.getString(R.string.commentList_delete)))
                        .setPositiveButton(v.resources?.getString(R.string.common_confirm)) { _, _ ->
                            item.commentId?.let { model.deleteComment(it) }
                        }
                        .setNegativeButton(v.resources.getString(R.string.common_cancel)) { _, _ -> }
                        .setCancelable(true)
                        .create()
                        .show()
                }
            })

            // The property link is set only when there is a detail; otherwise a recycled row's
            // link is cleared, so it shows and opens nothing.
            if (item.propertyDetail != null) {
                binding.tvToProperty.apply {
                    text = context.getString(R.string.commentList_redirectToProperty)
                    background = context.createBackgroundDrawable(R.color.color_superLightGray, R.color.color_white, R.color.color_black, 2)
                    setOnClickListener(
                        object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                createPropertyAction(item.propertyDetail).invoke()
                            }
                        }
                    )
                }
            } else {
                binding.tvToProperty.apply { text = null; background = null; setOnClickListener(null) }
            }
        }

        /**
         * Uses ACTION_DIAL, which fills in the number in the dialer rather than placing the call.
         */
        fun dial(phone: String) {
            if (fragment.isAdded) {
                // Without CALL_PHONE the tap also asks for the permission; the dialer opens either
                // way, as it needs none.
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission is not granted")
                    // This request code comes back to the activity's permission result callback.
                    val PERMISSIONS_REQUEST_CALL_PHONE = 42
                    ActivityCompat.requestPermissions(
                        fragment.requireActivity(),
                        arrayOf(Manifest.permission.CALL_PHONE),
                        PERMISSIONS_REQUEST_CALL_PHONE
                    )
                    Log.i(TAG, "requestPermissions")
                }
                val callIntent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$phone")
                }
                fragment.startActivity(callIntent)
                Log.i(TAG, "dialer opened")
            }
        }

        /**
         * ACTION_SENDTO with a bare "mailto:" URI limits the choice to email apps. If none can
         * handle it, the tap silently does nothing.
         */
        private fun sendEmail(addresses: Array<String>, subject: String, text: String) {
            if (fragment.isAdded) {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, addresses)
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                if (intent.resolveActivity(fragment.requireContext().packageManager) != null) {
                    fragment.startActivity(intent)
                }
            }
        }

        fun openWhatsApp(phone: String, content: String) {
            if (fragment.isAdded) {
                // The number is appended after the fixed "852" prefix inside the phone query
                // parameter.
                val url = "https://api.whatsapp.com/send?phone=852$phone"
                // Uri.encode escapes the comment text, so "Hi there" is sent as "Hi%20there".
                // Unlike sendEmail, there's no check that an app can resolve the intent.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$url&text=${Uri.encode(content)}"))
                fragment.startActivity(intent)
            }
        }
        /**
         * Returns a lambda so the work happens at tap time. It builds the property detail screen
         * from the render, passes the first slider picture URL to loadImageIfValidUrl, and pushes
         * the screen.
         */
        private fun createPropertyAction(render: DetailRender?): () -> Unit {
            return {
                // A null render or an empty detailAdid makes isNullOrEmpty true, so the tap does
                // nothing.
                if (render?.detailAdid.isNullOrEmpty().not()) {
                    // A missing detailUrl becomes an empty string; newInstance receives it
                    // together with showImmediately = false.
                    var url = render?.detailUrl ?: ""

                    val controller = PropertyDetailViewController.newInstance(
                        url = url,
                        showImmediately = false
                    )
                    controller.detailRender = render

                    // The channel is looked up only when the render carries a tag; otherwise it
                    // stays null.
                    controller.mobilePageChannel = render?.mobilePageChannel?.let { findChannelByTag(it) }
                    Log.i(TAG, "bindingAdapterPosition $bindingAdapterPosition")
                    val picDetail = render?.sliderPictures
                    val groupCount = picDetail?.sliderPictureCatGroups?.size ?: 0
                    // Each size check guards the following get(0), walking to the first picture of
                    // the first category of the first group. The call is made only when that
                    // picture's main URL is non-empty.
                    if (groupCount > 0) {
                        val catCount = picDetail?.sliderPictureCatGroups?.get(0)?.sliderPictureCats?.size ?: 0
                        if (catCount > 0) {
                            val picsCount = picDetail?.sliderPictureCatGroups?.get(0)?.sliderPictureCats?.get(0)?.pics?.size ?: 0
                            if (picsCount > 0) {
                                val urlString = picDetail?.sliderPictureCatGroups?.get(0)?.sliderPictureCats?.get(0)?.pics?.get(0)?.main?.url
                                if (urlString?.isNotEmpty() == true) {
                                    urlString.loadImageIfValidUrl(fragment.requireContext())
                                }
                            }
                        }
                    }
                    // Read at tap time; it is RecyclerView.NO_POSITION if the row is no longer
                    // bound to the adapter.
                    controller.position = bindingAdapterPosition
                    // Shown in fl_container through the list fragment's parent manager and added
                    // to the back stack, so pressing back returns to the comment list.
                    showFragment(
                        container = R.id.fl_container,
                        fragment = controller,
                        childFragmentManager = fragment.parentFragmentManager,
                        addToBackStack = true

                    )
                }
            }
        }
    }
}
