/*
 * Feeds a RecyclerView with agent contact rows built from Item objects, plus an optional footer
 * view placed after the last item. Items arrive through onItemsChanged or the items property.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder hands the item to that holder's bind method. The agent and detail holders fill
 * in name, licence, avatar and language-skill labels. They then turn the item's phone entries into
 * per-channel lists of (number, message) pairs, and these lists drive the call, SMS, WhatsApp and
 * WeChat controls. Name-card dialogs, clipboard prompts and app launches run from click listeners,
 * and call and SMS actions go through the hosting fragment, which must be an
 * AgentListTableViewController.
 */
package com.torsavio.hse28_2.member.ViewController

import android.Manifest.permission.CALL_PHONE
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.menu2.BaseItemAdapter
import app.binding.PropertyContactRowBinding
import app.binding.PropertyDetailContactRowBinding
import app.extensions.ViewPaddingUtils
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import ve.Item
import ve.NameValue

/**
 * The fragment is used for its activity, its parentFragmentManager and its isAdded flag, and it is
 * cast to AgentListTableViewController to place calls and send SMS. The holders below read their
 * contexts from their own views.
 */
class AgentListAdapter(
    val context: Context,
    val fragment:Fragment,
) : BaseItemAdapter() {
    /**
     * The isInSafeIP preference, defaulting to false, is read only when value is first requested.
     * Later reads return that cached result even if the preference changes afterwards.
     */
    private val isInSafeIpLazy = lazy { AppPreferences.getBoolean("isInSafeIP", false) }

    override fun onItemsChanged(items: List<Any>) {
        // The whole list is replaced and redrawn. Each element is expected to be an Item,
        // and the cast is not checked element by element.
        this.items = items as MutableList<Item>
        notifyDataSetChanged()
    }


    /**
     * getItemViewType only returns footerViewType or detailViewType. onCreateViewHolder tests
     * agentViewType first, so because this is a public var, setting it to 2 would make every
     * non-footer row an AgentViewHolder bound through bindItem.
     */
    var agentViewType = 0
    private val footerViewType = 1
    private val detailViewType = 2
    /**
     * One footer view instance serves every FooterViewHolder the adapter creates. While it is null
     * the adapter has no footer position at all.
     */
    private var footerView: View? = null
    /**
     * Java callers see this setter as setAgentItems. Assigning the property directly does not
     * notify the RecyclerView, unlike onItemsChanged.
     */
    @set:JvmName("setAgentItems")
    var items: MutableList<Item> = arrayListOf()
    fun setFooterView(view: View) {
        // hadFooter must be read before footerView is assigned, because itemCount already includes
        // the footer once it is set. Example: with 5 items and no footer, itemCount becomes 6 and
        // position 5 is inserted; a second call with a new view refreshes position 5.
        val hadFooter = footerView != null
        footerView = view
        // The footer slot is the last position (itemCount - 1), so only that row is inserted the
        // first time and refreshed after that, not the whole list.
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    /**
     * The footer counts as one extra row: 4 items give 4 rows without a footer and 5 with one.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) {
            items.size
        } else {
            items.size + 1
        }
    }

    /**
     * Only the last position, and only while a footer is set, yields footerViewType; every other
     * position yields detailViewType. With 3 items and a footer, positions 0 to 2 are detail rows
     * and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else {
            detailViewType
        }
    }

    /**
     * The view-type test keeps the footer position away from items[position], where it would be
     * out of range. The holder's runtime class, not the view type, then picks the bind method. The
     * footer needs no binding because its view arrives fully built.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == agentViewType || getItemViewType(position) == detailViewType) {
            // Any exception from a bind call is printed and dropped, including a failed cast of a
            // list element to Item. The row is then left as far as binding got.
            try {
                when (holder) {
                    is EmptyViewHolder -> {
                        holder.bind(items[position])
                    }
                    is DetailViewHolder -> {
                        holder.bindDetail(items[position])
                    }
                    is AgentViewHolder -> {
                        holder.bindItem(items[position])
                    }
                }
            } catch (ex: Exception) {
                println("$ex\njava.lang.Object cannot be cast to agency")
            }
        } else if (getItemViewType(position) == footerViewType) {
            //Nothing to do
        }
    }

    /**
     * Each holder gets a freshly inflated binding with attachToRoot false, because RecyclerView
     * attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == agentViewType) {
            val binding = PropertyContactRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            AgentViewHolder(binding = binding)
        } else if (viewType == detailViewType) {
            val binding = PropertyDetailContactRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            DetailViewHolder(binding = binding)
        } else {
            // Every footer holder wraps the same footerView. getItemViewType returns
            // footerViewType only while footerView is non-null, so the !! below throws only if
            // some other unmatched view type arrives while no footer is set.
            val binding = footerView?.let { FooterViewHolder(it) }
            binding!!
        }
    }

    /**
     * bind throws NullPointerException for every item, and onBindViewHolder's catch prints it.
     */
    inner class EmptyViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        fun bind(item: Item) {
            throw NullPointerException()
        }
    }

    /**
     * Holds no binding logic; the footer view is supplied by setFooterView.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Binds a PropertyContactRowBinding row. The views are looked up by id from the binding root
     * on every bindItem call.
     */
    inner class AgentViewHolder(
        private val binding: PropertyContactRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Builds a name-card dialog in code and shows it at once; container only supplies the
         * context. The view tree is the layout's content RelativeLayout, holding a
         * NestedScrollView, holding a vertical LinearLayout with 12dp padding. That layout holds
         * the optional card image and then the info box. The buttons depend on the WeChat ID: with
         * one there are copy-ID, copy-message and close buttons; without one there is only close.
         * A card opened for a default message alone therefore offers no copy action.
         */
        fun showAgentCardDialog(
            container: LinearLayout,
            item: Item,
            adapter: AgentListAdapter,
            view: View?,
        ) {
            val dialogView = LayoutInflater.from(container.context).inflate(R.layout.title_content_dialog, null)
            val tv_title = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            val tv_content = dialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content)
            tv_title.text = dialogView.resources.getString(R.string.property_detail_agency_name_card)
            tv_title.setTypeface(Typeface.DEFAULT_BOLD)
            val ll_expanded = LinearLayout(dialogView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                setPadding(AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context))
            }

            val scrollView = NestedScrollView(dialogView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // Add image
            if (item.displayNameCardUrl.isNotEmpty()){
                // The image is added only for a non-empty card URL. Glide loads the cookie-wrapped
                // URL and shows the loading drawable both while waiting and on failure.
                val imageView = ImageView(dialogView.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                Glide.with(dialogView.context).load(AppUtils.getImageUrlWithCookies(item.displayNameCardUrl))
                    .apply(com.bumptech.glide.request.RequestOptions().centerCrop())
                    .error(R.drawable.image_loading_photo)
                    .placeholder(R.drawable.image_loading_photo).into(imageView)
                ll_expanded.addView(imageView)
            }

            // Add info section
            val linearLayout = LinearLayout(dialogView.context).apply {
                // The info box is added to the dialog even when both text rows below are skipped,
                // so an empty card still shows this padded, backgrounded box.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                ViewPaddingUtils.applyPadding(this, 0, AppUtils.dpToPx(12,context), 0, AppUtils.dpToPx(12,context))
                background = AppUtils.createRoundedBackground(
                    context,
                    R.color.color_white,
                    R.color.color_white,
                    R.color.color_gainsboro,
                    2
                )
            }
            // The description and WeChat rows are independent: each appears only for a non-empty
            // value, with the description first.
            if (item.displayPersonalProfileDesc.isNotEmpty()){
                // Description TextView
                val descriptionTextView = TextView(dialogView.context).apply {
                    textSize = 14f
                    text = item.displayPersonalProfileDesc
                    setPadding(AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context))
                }
                linearLayout.addView(descriptionTextView)
            }
            if (item.displayWeChatId.isNotEmpty()){
                // WeChat ID TextView
                val weChatIdTextView = TextView(dialogView.context).apply {
                    textSize = 14f
                    // The text is the string resource, then ": ", then the raw ID, so ID abc123
                    // reads as "<label>: abc123".
                    text = context.resources.getString(R.string.contactInfo_action_wechat_id) + ": " + item.displayWeChatId
                    setPadding(AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context))
                }
                linearLayout.addView(weChatIdTextView)
            }
            // Add the LinearLayout to the layout
            ll_expanded.addView(linearLayout)
            // A NestedScrollView takes a single direct child, so ll_expanded is that child. Only
            // the scroll view goes into the dialog's content area, which lets a long description
            // scroll inside the dialog.
            scrollView.addView(ll_expanded)
            tv_content.addView(scrollView)
            // Create the AlertDialog and display it
            val alertDialog = AlertDialog.Builder(dialogView.context).setView(dialogView)
            // Buttons added through AlertDialog.Builder dismiss the dialog after their handler
            // runs, so the empty close handlers still close it. The copy-message button reuses the
            // copy string resource with a different argument resource.
            if (item.displayWeChatId.isNotEmpty()){
                alertDialog.setPositiveButton(
                    alertDialog.context.resources.getString(R.string.contactInfo_action_copy,alertDialog.context.resources.getString(R.string.contactInfo_action_wechat_id))
                ) { di, i -> copyWechatIdAndPrompt(alertDialog,item,ll_expanded,adapter,di,i) }
                .setNegativeButton(
                alertDialog.context.resources.getString(R.string.contactInfo_action_copy,alertDialog.context.resources.getString(R.string.contactInfo_action_wechat_eq_msg))
                ) { di, i -> copyDecodedWechatIdAndPrompt(alertDialog,item,ll_expanded,adapter,di,i) }.setNeutralButton(alertDialog.context.getString(R.string.common_close)) { di, i -> onCloseClick(di,i) }
                .show()
            }else{
                alertDialog.setNegativeButton(alertDialog.context.getString(R.string.common_close)) { di, i -> onCloseAgentCard(di,i)}.show()
            }
        }

        /**
         * Copies the WeChat ID as plain text under the shopping_cart_copy label and confirms with
         * a 3000 ms Snackbar on ll_expanded. It then opens a second confirm dialog. If no
         * clipboard service is returned, the copy is skipped but the Snackbar and prompt still
         * appear. String(toCharArray()) yields a String with the same characters.
         */
        private fun copyWechatIdAndPrompt(alertDialog: AlertDialog.Builder, item: Item, ll_expanded: LinearLayout, adapter: AgentListAdapter, di: DialogInterface, i: Int) {
            ContextCompat.getSystemService(alertDialog.context, android.content.ClipboardManager::class.java)?.let {
                val clipboard: android.content.ClipboardManager = it
                val clip = android.content.ClipData.newPlainText(alertDialog.context.getString(R.string.shopping_cart_copy),String(item.displayWeChatId.toCharArray()))
                clipboard.setPrimaryClip(clip)
            }
            Snackbar.make(ll_expanded, alertDialog.context.getString(R.string.shopping_cart_copy) + " "+String(item.displayWeChatId.toCharArray()), 3000)
                .setActionTextColor(ContextCompat.getColor(alertDialog.context, R.color.color_green_2)).show()
            //Open WeChat Prompt
            val promptDialog = AlertDialog.Builder(alertDialog.context).create()
            // The prompt comes from create() rather than the builder's show(), so its buttons are
            // attached through setButton before show(). Cancel only dismisses it, and Confirm
            // tries to launch the app.
            promptDialog.setMessage(promptDialog.context.getString(R.string.property_detail_open_wechat))
            promptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, promptDialog.context.getString(R.string.common_cancel)){di, i -> onDismissClick(di,i) }
            promptDialog.setButton(AlertDialog.BUTTON_POSITIVE, promptDialog.context.getString(R.string.common_confirm)){di, i -> openWechatFromPrompt(promptDialog,adapter,di,i)}
            promptDialog.show()
        }

        /**
         * Does nothing; the dialog closes itself after any button click.
         */
        private fun onDismissClick(di: DialogInterface, i: Int) {

        }

        /**
         * Asks the package manager for the launch intent of the hard-coded package. When that
         * package is not installed the intent is null, and the confirm click only closes the
         * prompt. requireActivity throws IllegalStateException if the fragment is no longer
         * attached when the user confirms.
         */
        private fun openWechatFromPrompt(
            promptDialog: AlertDialog,
            adapter: AgentListAdapter,
            di: DialogInterface,
            i: Int
        ) {
            promptDialog.context.packageManager.getLaunchIntentForPackage("com.tencent.mm")?.let {
                adapter.fragment.requireActivity().startActivity(it)
            }
        }

        /**
         * Same flow as copyWechatIdAndPrompt, but the copied text is the item's default message
         * decoded as UTF-8 URL encoding. Plus signs become spaces and percent escapes become
         * characters, so "Hi%2C+agent" becomes "Hi, agent". A malformed escape such as a lone "%"
         * makes URLDecoder throw IllegalArgumentException, and nothing in this method catches it.
         * The message is decoded twice, once for the clip and once for the Snackbar.
         */
        private fun copyDecodedWechatIdAndPrompt(alertDialog: AlertDialog.Builder, item: Item, ll_expanded: LinearLayout, adapter: AgentListAdapter, di: DialogInterface, i: Int) {
            ContextCompat.getSystemService(alertDialog.context, android.content.ClipboardManager::class.java)?.let {
                val clipboard: android.content.ClipboardManager = it
                val clip = android.content.ClipData.newPlainText(alertDialog.context.getString(R.string.shopping_cart_copy),String(java.net.URLDecoder.decode(item.displayDefaultMessage, "UTF-8").toCharArray()))
                clipboard.setPrimaryClip(clip)
            }
            Snackbar.make(ll_expanded, alertDialog.context.getString(R.string.shopping_cart_copy) + " "+java.net.URLDecoder.decode(item.displayDefaultMessage, "UTF-8"), 3000)
                .setActionTextColor(ContextCompat.getColor(alertDialog.context, R.color.color_green_2)).show()
            //Open WeChat Prompt
            val promptDialog = AlertDialog.Builder(alertDialog.context).create()
            promptDialog.setMessage(promptDialog.context.getString(R.string.property_detail_open_wechat))
            promptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, promptDialog.context.getString(R.string.common_cancel)){di, i -> onCancelClick(di,i) }
            promptDialog.setButton(AlertDialog.BUTTON_POSITIVE, promptDialog.context.getString(R.string.common_confirm)){di, i -> openWechatApp(promptDialog,adapter,di,i)}
            promptDialog.show()
        }

        private fun onCancelClick(di: DialogInterface, i: Int) {

        }

        /**
         * Same as openWechatFromPrompt: an activity starts only when the package manager returns a
         * launch intent.
         */
        private fun openWechatApp(
            promptDialog: AlertDialog,
            adapter: AgentListAdapter,
            di: DialogInterface,
            i: Int
        ) {
            promptDialog.context.packageManager.getLaunchIntentForPackage("com.tencent.mm")?.let {
                adapter.fragment.requireActivity().startActivity(it)
            }
        }

        /**
         * Does nothing; the builder-made button dismisses the card dialog by itself.
         */
        private fun onCloseClick(di: DialogInterface, i: Int) {

        }

        private fun onCloseAgentCard(di: DialogInterface, i: Int) {

        }

        /**
         * Binds one agent row. The skill list is cleared and refilled, and the name-card and phone
         * controls are set for each item, because rows are recycled. Phone entries are split into
         * SMS, WhatsApp and call lists of (number, message) pairs. The item's default-channel
         * flags then decide which buttons show and which list each button acts on.
         */
        fun bindItem(item: Item) {
            val view = binding.root
            val displayName = view.findViewById<TextView>(R.id.property_detail_contact_displayName)
            val ea = view.findViewById<TextView>(R.id.property_detail_contact_displayEAAPersonalLicence)
            val img_contact_info =
                view.findViewById<ImageView>(R.id.img_property_detail_contact_info)
            val img_contact_card =
                view.findViewById<ImageView>(R.id.img_property_detail_contact_card)
            val img =
                view.findViewById<ImageView>(R.id.property_detail_contact_Avatar)
            val ll_whatsapp_call_sms = view.findViewById<LinearLayout>(R.id.ll_whatsapp_call_sms)
            val whatsapp1 =
                view.findViewById<TextView>(R.id.property_detail_contact_phone_1)
            val whatsapp2 =
                view.findViewById<TextView>(R.id.property_detail_contact_phone_2)
            val fl_name_card = view.findViewById<FrameLayout>(R.id.fl_name_card)
            val itw_whatsapp = view.findViewById<IconicsTextView>(R.id.itv_whatsapp)
            val itw_sms = view.findViewById<IconicsTextView>(R.id.itv_sms)
            val itw_phone = view.findViewById<IconicsTextView>(R.id.itv_phone)
            val ll_skill = view.findViewById<LinearLayout>(R.id.ll_skill)
            // Clearing first keeps a recycled row from showing the previous agent's labels.
            // Entries are then added in displayShowLangOrder order, and a null list adds none.
            ll_skill.removeAllViews()
            ll_skill.visibility =
                AppUtils.booleanToVisibleOrGone(item.displayLangSkillField)
            item.displayShowLangOrder?.forEach { ll_skill.addView(createNameValueView(it, view.context)) }
            displayName.text = item.displayName
            ea.text = item.displayEAAPersonalLicence
            ea.visibility = AppUtils.emptyToGoneVisibility(item.displayEAAPersonalLicence)
            // The avatar shows one drawable while loading and another on error. dontAnimate drops
            // Glide's transition, so a recycled row swaps images at once.
            Glide.with(view.context).load(
                AppUtils.getImageUrlWithCookies(
                    item.displayAvatarUrl
                )
            )
                .apply(com.bumptech.glide.request.RequestOptions().centerCrop())
                .placeholder(R.drawable.agent_male_resize)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(img)
            // The enlarged avatar is offered only when showLargeAvatarPopUp is true. A click does
            // nothing if displayLargeAvatarUrl is null, and ThrottledClickListener routes each
            // accepted click to onThrottledClick.
            if (item.showLargeAvatarPopUp){
                img.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        item.displayLargeAvatarUrl?.let {
                            // The slider receives one image and one caption, the name and licence
                            // joined by a newline. It opens at index 0 inside
                            // agent_fragment_container through the fragment's
                            // parentFragmentManager under a fixed tag.
                            val urls = ArrayList<String>()
                            val descs = ArrayList<String>()
                            urls.add(it)
                            descs.add(item.displayName+"\n"+item.displayEAAPersonalLicence)
                            AppUtils.showFragment(
                                R.id.agent_fragment_container,
                                ImageSliderFragment.newInstance(
                                    imagesList = ArrayList(urls), captionList = ArrayList(descs), seleted = 0
                                ), fragment.parentFragmentManager, "ImgeSliderVC"
                            )
                        }
                    }
                })
            }


            // The name-card button appears when any one of card URL, WeChat ID or default message
            // is non-empty. Otherwise it is hidden and its listener removed, so a recycled row
            // cannot open the previous agent's card. The row root is passed as the dialog's
            // context source.
            if (item.displayNameCardUrl.isNotEmpty() || item.displayWeChatId.isNotEmpty() || item.displayDefaultMessage.isNotEmpty()) {
                fl_name_card.visibility = View.VISIBLE
                fl_name_card.setOnClickListener { view1 ->
                    showAgentCardDialog(view,item, this@AgentListAdapter,view1)
                }
            } else{
                fl_name_card.visibility = View.GONE
                fl_name_card.setOnClickListener(null)
            }
            // When displayIsPhoneHidden is true, the else branch at the end puts the hidden
            // message into the first number's text and hides the whole button row.
            if (!item.displayIsPhoneHidden) {
                ll_whatsapp_call_sms.visibility = View.VISIBLE
                // A recycled row may have hidden a button or shown a second number; each is
                // shown again here, or hidden, for this agent.
                itw_whatsapp.visibility = View.VISIBLE
                itw_sms.visibility = View.VISIBLE
                itw_phone.visibility = View.VISIBLE
                whatsapp2.visibility = View.GONE
                // The lists are rebuilt on each bind. Example: phone A with SMS and WhatsApp plus
                // phone B with neither gives smsList [(A, default message)], whatsappList [(A, A's
                // web message)] and callList [(A, ""), (B, "")]. whatsapp1 shows A and whatsapp2
                // shows B. A null call number is stored as an empty string, and numbers after the
                // second enter the lists without a text row.
                val whatsappList = mutableListOf<Pair<String,String>>()
                val smsList = mutableListOf<Pair<String,String>>()
                val callList = mutableListOf<Pair<String,String>>()
                item.displayPhones?.forEachIndexed { index, it ->
                    if (it.hasSMS){
                        smsList.add(Pair(it.call ?: "",item.displayDefaultMessage))
                    }
                    if (it.haswhatsapp){
                        // For WhatsApp the second element is later opened by
                        // AppUtils.openUrlPreferWhatsApp, so it is treated as a URL. A missing one
                        // becomes an empty string.
                        whatsappList.add(Pair(it.call ?: "",it.defaultMessageWebWhatsapp ?: ""))
                    }
                    callList.add(Pair(it.call ?: "",""))
                    // Only indices 0 and 1 have text rows. whatsapp2 becomes visible only when a
                    // second entry exists, having been hidden above.
                    when (index) {
                        0 -> {
                            whatsapp1.text = view.context.getString(
                                R.string.property_detail_contact_phone,
                                it.show
                            )
                        }
                        1 -> {
                            whatsapp2.visibility = View.VISIBLE
                            whatsapp2.text = view.context.getString(
                                R.string.property_detail_contact_phone,
                                it.show
                            )
                        }
                    }
                }
                // When neither SMS nor WeChat is the default, WhatsApp takes its slot if any
                // number has it, and SMS is hidden. Otherwise WhatsApp is hidden and SMS keeps its
                // slot. If both default flags are set, the else branch picks WeChat.
                if (!item.useSmsByDefault && !item.useWechatByDefault){
                    if (whatsappList.size == 0) {//whatsapp hide
                        itw_whatsapp.visibility = View.GONE
                    } else {//all other display whatsapp
                        itw_sms.visibility = View.GONE
                        AppUtils.setIconText(
                            textView = itw_whatsapp,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_whatsapp),""),
                            iconText = "{cmd_whatsapp}",
                            iconColor = R.color.color_whatsapp_green,
                            isLargeIcon = true,
                        )
                        // The listener is built over the whole whatsappList, so two or more
                        // WhatsApp numbers open a picker on click.
                        itw_whatsapp.setOnClickListener(createContactClickListener(R.string.contactInfo_action_whatsapp, whatsappList))
                    }
                    // The call button is greyed and its listener cleared when the first number is
                    // empty. The displayIsPhoneHidden test is always false inside this branch.
                    if (item.displayIsPhoneHidden || (callList.size > 0 && callList[0].first.isEmpty())) {
                        AppUtils.setIconText(
                            textView = itw_phone,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_call), ""),
                            textColor = R.color.color_LightGray,
                            iconText = "{cmd_phone}",
                            iconColor = R.color.color_LightGray,
                            isBold = false
                        )
                        itw_phone.setOnClickListener(null)
                    } else {
                        AppUtils.setIconText(
                            textView = itw_phone,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_call), ""),
                            iconText = "{cmd_phone}",
                            iconColor = R.color.color_orange_ios
                        )
                        itw_phone.setOnClickListener(createContactClickListener(R.string.contactInfo_action_call, callList))
                    }

                    // There are three outcomes. No SMS numbers gives a grey button without a
                    // listener. SMS numbers without WhatsApp give an active button. SMS numbers
                    // with WhatsApp fall through both tests, and the button stays hidden from the
                    // earlier step.
                    if (smsList.size == 0){// no SMS numbers: disabled SMS button
                        AppUtils.setIconText(
                            textView = itw_sms,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_sms),""),
                            textColor = R.color.color_LightGray,
                            iconText = "{cmd_phone_message}",
                            iconColor = R.color.color_LightGray,
                            isBold = false
                        )
                        itw_sms.setOnClickListener(null)
                    }
                    else if (whatsappList.size == 0){ //whatsapp hide
                        AppUtils.setIconText(
                            textView = itw_sms,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_sms),""),
                            iconText = "{cmd_phone_message}",
                            iconColor = R.color.color_acticeNormalBlue,
                            isLargeIcon = true,
                        )
                        itw_sms.setOnClickListener(createContactClickListener(R.string.contactInfo_action_sms, smsList))
                    }
                }else{
                    // With WeChat as the default, the WhatsApp slot is relabelled as WeChat and
                    // acts on a one-entry list of (WeChat ID, default message). The listener
                    // passes that list to AppUtils.showCopyDialogDefaults, and SMS is hidden.
                    if (item.useWechatByDefault){
                        val wechatList = mutableListOf(Pair(item.displayWeChatId,item.displayDefaultMessage))
                        itw_sms.visibility = View.GONE
                        AppUtils.setIconText(
                            textView = itw_whatsapp,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_wechat),""),
                            iconText = "{cmd_wechat}",
                            iconColor = R.color.color_whatsapp_green,
                            isLargeIcon = true,
                        )
                        itw_whatsapp.setOnClickListener(createContactClickListener(R.string.contactInfo_action_wechat, wechatList))
                    }else{
                        // With SMS as the default, WhatsApp is hidden and SMS always gets a
                        // listener. With an empty smsList a click does nothing, because the
                        // listener acts only on one or more entries.
                        itw_whatsapp.visibility = View.GONE
                        AppUtils.setIconText(
                            textView = itw_sms,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_sms),""),
                            iconText = "{cmd_phone_message}",
                            iconColor = R.color.color_acticeNormalBlue,
                            isLargeIcon = true,
                        )
                        itw_sms.setOnClickListener(createContactClickListener(R.string.contactInfo_action_sms, smsList))
                    }
                    // Unlike the mode above, the call button is hidden rather than greyed when
                    // there are no numbers at all.
                    if (callList.size > 0){
                        AppUtils.setIconText(
                            textView = itw_phone,
                            text = String.format(view.resources.getString(R.string.contactInfo_action_call), ""),
                            iconText = "{cmd_phone}",
                            iconColor = R.color.color_orange_ios
                        )
                        itw_phone.setOnClickListener(createContactClickListener(R.string.contactInfo_action_call, callList))
                    }else{
                        itw_phone.visibility = View.GONE
                    }
                }
            } else {
                whatsapp1.text = item.displayPhoneHiddenMessage
                ll_whatsapp_call_sms.visibility = View.GONE
            }
        }

        /**
         * Builds one skill label. The value "1" puts a check icon token before the name; any other
         * value puts a close icon token and uses grey text. IconicsTextView renders the {cmd_...}
         * tokens as icons. The right padding is 30 raw pixels, not dp, and the text size is 12sp.
         */
        fun createNameValueView(nameValue: NameValue, context: Context): IconicsTextView {
            val view = IconicsTextView(context)
            view.setPadding(0, 0, 30, 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            if (nameValue.value == "1") {
                AppUtils.setTextOrHide(view, "{cmd_check}" + nameValue.name)
            } else {
                view.setTextColor(context.getColor(R.color.color_Darkgainsboro))
                AppUtils.setTextOrHide(view, "{cmd_window_close}" + nameValue.name)
            }

            return view
        }

        /**
         * Returns a throttled listener bound to one action type and its entries; the return type
         * is nullable, but a listener is always returned. type serves both as the title string
         * resource and as the key of the when blocks, so only the contactInfo_action constants
         * trigger an action. Zero entries do nothing, one entry acts at once, and more open a
         * picker dialog.
         */
        fun createContactClickListener(type: Int, value: List<Pair<String,String>>): ThrottledClickListener? {
            return object : ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    if (value.size>1) {
                        // The picker comes from custom_alert_dialog. String.format fills the title
                        // resource's placeholder with an empty string.
                        val view = LayoutInflater.from(v.context).inflate(R.layout.custom_alert_dialog,null)
                        val container = view.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
                        val title = view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                        title.text = String.format(v.context.getString(type),"")
                        // Each button captures dialog, so choosing an entry performs the action
                        // and then closes the picker.
                        val dialog = AlertDialog.Builder(v.context).setView(view).show()
                        value.forEach { entry ->
                            val button = TextView(view.context).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,

                                    )
                                textSize = 18f
                                // Each button shows only the number. For SMS and WhatsApp, the
                                // paired message or URL travels in the button's click closure.
                                text = entry.first
                                setPadding(30, 0, 30, 5)
                                background = AppUtils.createRoundedBackground(
                                    context,
                                    R.color.color_Darkgainsboro,
                                    R.color.color_gainsboro,
                                    R.color.color_slategray,
                                    1
                                )
                                setTextColor(
                                    AppUtils.createColorStateListFromResources(
                                        context,
                                        R.color.color_acticePressGary,
                                        R.color.color_acticeNormalBlack,
                                        android.R.attr.state_pressed
                                    )
                                )
                                setOnClickListener {
                                    // The picker has no WeChat branch. A WeChat list from bindItem
                                    // always holds one entry, so it takes the direct path further
                                    // down.
                                    when (type) {
                                        // Call and SMS cast fragment to
                                        // AgentListTableViewController, so any other fragment type
                                        // throws ClassCastException on click. CALL_PHONE is passed
                                        // along as the permission name.
                                        R.string.contactInfo_action_call -> {
                                            (fragment as AgentListTableViewController).callPhone(entry.first ?: "", CALL_PHONE,"")
                                        }
                                        // The URI is built from the number, so number 91234567
                                        // gives sms:91234567, and the pair's second element is
                                        // passed with it.
                                        R.string.contactInfo_action_sms -> {
                                            (fragment as AgentListTableViewController).sendSms(
                                                entry.second, Uri.parse(
                                                    "sms:${entry.first}"
                                                ))
                                        }
                                        R.string.contactInfo_action_whatsapp -> {
                                            AppUtils.openUrlPreferWhatsApp(v.context,entry.second)
                                        }
                                    }
                                    dialog.dismiss()
                                }
                            }
                            container.addView(button)
                        }
                    }else if(value.size==1){
                        // With one entry the same actions run at once, without a picker. WeChat
                        // calls AppUtils.showCopyDialogDefaults with the (ID, message) pair on the
                        // fragment's activity.
                        when (type) {
                            R.string.contactInfo_action_call -> {
                                (fragment as AgentListTableViewController).callPhone(value.first().first, CALL_PHONE,"")
                            }
                            R.string.contactInfo_action_sms -> {
                                (fragment as AgentListTableViewController).sendSms(
                                    value.first().second, Uri.parse(
                                        "sms:${value.first().first}"
                                    ))
                            }
                            R.string.contactInfo_action_wechat -> {
                                AppUtils.showCopyDialogDefaults(fragment.requireActivity(),value[0])
                            }
                            R.string.contactInfo_action_whatsapp -> {
                                AppUtils.openUrlPreferWhatsApp(v.context,value.first().second)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Binds the PropertyDetailContactRowBinding variant, which onCreateViewHolder uses for every
     * non-footer row while agentViewType stays at 0. Its rows use fixed call and chat slots
     * instead of three icon buttons.
     */
    inner class DetailViewHolder(
		val binding: PropertyDetailContactRowBinding
    ): RecyclerView.ViewHolder(binding.root) {

        /**
         * Same dialog construction as showAgentCardDialog, with these differences. The context
         * comes from holder's binding root. The card image has a placeholder but no error
         * drawable. The WeChat row uses the literal "WeChat ID:" prefix with no space. With a
         * WeChat ID the buttons are copy-ID and close only.
         */
        fun showDetailCardDialog(holder: DetailViewHolder, item: Item, adapter: AgentListAdapter, view: View?) {
            val dialogView = LayoutInflater.from(holder.binding.root.context).inflate(R.layout.title_content_dialog, null)
            val tv_title = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            val tv_content = dialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content)
            tv_title.text = dialogView.context.getString(R.string.property_detail_agency_name_card)
            tv_title.setTypeface(Typeface.DEFAULT_BOLD)
            val ll_expanded = LinearLayout(dialogView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                setPadding(AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context))
            }

            val scrollView = NestedScrollView(dialogView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // Add image
            if (item.displayNameCardUrl.isNotEmpty()){
                val imageView = ImageView(dialogView.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                Glide.with(dialogView.context).load(AppUtils.getImageUrlWithCookies(item.displayNameCardUrl))
                    .apply(com.bumptech.glide.request.RequestOptions().centerCrop())
                    .placeholder(R.drawable.agent_male_resize)
                    .into(imageView)
                ll_expanded.addView(imageView)
            }

            // Add info section
            val linearLayout = LinearLayout(dialogView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                ViewPaddingUtils.applyPadding(this, 0, AppUtils.dpToPx(12,context), 0, AppUtils.dpToPx(12,context))

                background = AppUtils.createRoundedBackground(
                    context,
                    R.color.color_white,
                    R.color.color_white,
                    R.color.color_gainsboro,
                    2
                )
            }
            if (item.displayPersonalProfileDesc.isNotEmpty()){
                // Description TextView
                val descriptionTextView = TextView(dialogView.context).apply {
                    textSize = 14f
                    text = item.displayPersonalProfileDesc
                    setPadding(AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context))
                }
                linearLayout.addView(descriptionTextView)
            }
            if (item.displayWeChatId.isNotEmpty()){
                // WeChat ID TextView
                val weChatIdTextView = TextView(dialogView.context).apply {
                    textSize = 14f
                    text = "WeChat ID:" + item.displayWeChatId
                    setPadding(AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context), AppUtils.dpToPx(12, dialogView.context))
                }
                linearLayout.addView(weChatIdTextView)
            }
            // Add the LinearLayout to the layout
            ll_expanded.addView(linearLayout)
            scrollView.addView(ll_expanded)
            tv_content.addView(scrollView)
            // Create the AlertDialog and display it
            val alertDialog = AlertDialog.Builder(dialogView.context).setView(dialogView)
            if (item.displayWeChatId.isNotEmpty()){
                alertDialog.setPositiveButton(
                    alertDialog.context.getString(R.string.property_detail_copy_wechat_id)
                ) { di, i -> copyDetailWechatIdAndPrompt(alertDialog,item,dialogView,adapter,di,i) }
                    .setNegativeButton(
                        alertDialog.context.getString(R.string.common_close)
                    ) { di, i -> onDetailDismissClick(di,i) }.show()
            }else{
                alertDialog.setNegativeButton(alertDialog.context.getString(R.string.common_close)) { di, i -> onDetailCloseClick(di,i)}.show()
            }
        }

        /**
         * Same copy-then-prompt flow as copyWechatIdAndPrompt, but the Snackbar is anchored on the
         * whole dialog view.
         */
        private fun copyDetailWechatIdAndPrompt(alertDialog: AlertDialog.Builder, item: Item, dialogView: View, adapter: AgentListAdapter, di: DialogInterface, i: Int) {
            ContextCompat.getSystemService(alertDialog.context, android.content.ClipboardManager::class.java)?.let {
                val clipboard: android.content.ClipboardManager = it
                val clip = android.content.ClipData.newPlainText(alertDialog.context.getString(R.string.shopping_cart_copy),String(item.displayWeChatId.toCharArray()))
                clipboard.setPrimaryClip(clip)
            }
            Snackbar.make(dialogView, alertDialog.context.getString(R.string.shopping_cart_copy) + " "+String(item.displayWeChatId.toCharArray()), 3000)
                .setActionTextColor(ContextCompat.getColor(alertDialog.context, R.color.color_green_2)).show()
            //Open WeChat Prompt
            val promptDialog = AlertDialog.Builder(alertDialog.context).create()
            promptDialog.setMessage(promptDialog.context.getString(R.string.property_detail_open_wechat))
            promptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, promptDialog.context.getString(R.string.common_cancel)){di, i -> onCancelDetailClick(di,i) }
            promptDialog.setButton(AlertDialog.BUTTON_POSITIVE, promptDialog.context.getString(R.string.common_confirm)){di, i -> openDetailWechat(promptDialog,adapter,di,i)}
            promptDialog.show()
        }

        /**
         * Does nothing; the prompt's button dismisses it.
         */
        private fun onCancelDetailClick(di: DialogInterface, i: Int) {

        }

        /**
         * Starts the hard-coded package's launch intent through the fragment's activity, only when
         * the package manager returns one.
         */
        private fun openDetailWechat(
            promptDialog: AlertDialog,
            adapter: AgentListAdapter,
            di: DialogInterface,
            i: Int
        ) {
            promptDialog.context.packageManager.getLaunchIntentForPackage("com.tencent.mm")?.let {
                adapter.fragment.requireActivity().startActivity(it)
            }
        }

        private fun onDetailDismissClick(di: DialogInterface, i: Int) {

        }

        private fun onDetailCloseClick(di: DialogInterface, i: Int) {

        }

        /**
         * Skill label for detail rows. It follows the same icon and colour rules as
         * createNameValueView, with 50 raw pixels of right padding and 13sp text.
         */
        private fun createDetailNameValueView(
			nameValue: NameValue,
			context: Context
		): IconicsTextView {
            val view = IconicsTextView(context)
            view.setPadding(0, 0, 50, 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            if (nameValue.value == "1") {
                AppUtils.setTextOrHide(view, "{cmd_check}" + nameValue.name)
            } else {
                view.setTextColor(context.getColor(R.color.color_Darkgainsboro))
                AppUtils.setTextOrHide(view, "{cmd_window_close}" + nameValue.name)
            }

            return view
        }

        /**
         * PropertyDetailActionDataModel is built with the row's context on first access to value
         * and reused for later binds of this holder.
         */
        private val actionDataModelLazy = lazy { PropertyDetailActionDataModel(binding.root.context) }
        @SuppressLint("SetTextI18n")
        fun bindDetail(item: Item) {
            binding.messageLayout.visibility = View.GONE
            binding.messageDivider.visibility = View.GONE
            binding.line.visibility = View.VISIBLE
            binding.card.setCardBackgroundColor(binding.card.context.getColor(R.color.color_DarkGray))
            binding.whatsappIcon.visibility = View.GONE
            binding.phoneIcon.visibility = View.GONE
            binding.messageIcon.visibility = View.GONE
            binding.profileIcon.visibility = View.GONE
            // Clearing first keeps a recycled row from adding labels to the previous agent's.
            binding.skillLayout.removeAllViews()
            binding.skillLayout.visibility =
                AppUtils.booleanToVisibleOrGone(item.displayLangSkillField)
            item.displayShowLangOrder?.forEach { binding.skillLayout.addView(createDetailNameValueView(it, binding.root.context)) }

            binding.callSmsLayout.visibility = View.GONE
            binding.landlord.visibility = View.GONE
            binding.displayName.text = item.displayName
            AppUtils.setTextOrHide(
                binding.eaaLicence,
                item.displayEAAPersonalLicence
            )
            // Unlike bindItem, the placeholder and error drawables are the same, and Glide's
            // default transition is kept.
            Glide.with(binding.root.context).load(
                AppUtils.getImageUrlWithCookies(
                    item.displayAvatarUrl
                )
            )
                .apply(com.bumptech.glide.request.RequestOptions().centerCrop())
                .placeholder(R.drawable.agent_male_resize)
                .error(R.drawable.agent_male_resize)
                .into(binding.avatar)
            // Same enlarged-avatar handling as bindItem, opening the slider in
            // agent_fragment_container.
            if (item.showLargeAvatarPopUp){
                binding.avatar.setOnClickListener (object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        item.displayLargeAvatarUrl?.let {
                            val urls = ArrayList<String>()
                            val descs = ArrayList<String>()
                            urls.add(it)
                            descs.add(item.displayName+"\n"+item.displayEAAPersonalLicence)
                            AppUtils.showFragment(
                                R.id.agent_fragment_container,
                                ImageSliderFragment.newInstance(
                                    imagesList = ArrayList(urls), captionList = ArrayList(descs), seleted = 0
                                ), fragment.parentFragmentManager, "ImgeSliderVC"
                            )
                        }
                    }
                })
            }

            // The profile area is always visible. A dark background with a click listener marks an
            // openable card. A light gray background with no listener marks the case where card
            // URL, WeChat ID and default message are all empty.
            binding.profileDivider.visibility = View.VISIBLE
            binding.profileLayout.visibility = View.VISIBLE
            if (item.displayNameCardUrl.isNotEmpty() || item.displayWeChatId.isNotEmpty() || item.displayDefaultMessage.isNotEmpty()) {
                binding.profileLayout.setBackgroundColor(
                    binding.profileLayout.context.getColor(
                        R.color.color_DarkGray
                    )
                )
                binding.profileLayout.setOnClickListener { view ->
                    showDetailCardDialog(this,item,this@AgentListAdapter, view)
                }
            } else{
                binding.profileLayout.setBackgroundColor(binding.profileLayout.context.getColor(R.color.color_lightgray))
                binding.profileLayout.setOnClickListener(null)
            }
            // Same list building as bindItem, with the index ignored. Example: one phone C with
            // WhatsApp only gives whatsappList [(C, web message)], callList [(C, "")] and an empty
            // smsList.
            val whatsappList = mutableListOf<Pair<String,String>>()
            val smsList = mutableListOf<Pair<String,String>>()
            val callList = mutableListOf<Pair<String,String>>()
            item.displayPhones?.forEachIndexed { _, it ->
                if (it.hasSMS){
                    smsList.add(Pair(it.call ?: "",item.displayDefaultMessage))
                }
                if (it.haswhatsapp){
                    whatsappList.add(Pair(it.call ?: "",it.defaultMessageWebWhatsapp ?: ""))
                }
                callList.add(Pair(it.call ?: "",""))
            }
            // With the phone visible, the call slot is greyed when callList is empty, and it gets
            // a listener only when at least one number exists.
            if (!item.displayIsPhoneHidden) {
                binding.message.visibility = View.GONE
                binding.phoneLayout.also {
                    if (callList.size == 0){
                        it.setBackgroundColor(it.context.getColor(R.color.color_gainsboro))
                    }
                    if (callList.size > 0){
                        it.setOnClickListener(createDetailContactClickListener(R.string.contactInfo_action_call,callList, detailIsStatisticCount = false))
                    }else{
                        it.setOnClickListener(null)
                    }
                }
                // The chat slot follows a fixed priority: WeChat default first, then WhatsApp
                // default, then SMS. Each case sets the icon and label. It then greys the slot and
                // clears the listener when its list or ID is empty.
                binding.whatsappLayout.also {
                    if (item.useWechatByDefault) {
                        binding.whatsappIcon.setImageResource(R.drawable.wechat)
                        binding.contactName.text = binding.contactName.context.getString(R.string.contactInfo_action_wechat,"")
                        if (item.displayWeChatId?.isNotEmpty() == true){
                            // The one-entry WeChat list sends a click straight to
                            // showCopyDialogDefaults, without a picker.
                            it.setOnClickListener(createDetailContactClickListener(R.string.contactInfo_action_wechat,mutableListOf(Pair(item.displayWeChatId ?: "",item.displayDefaultMessage ?: "")), detailIsStatisticCount = false))
                        }else{
                            it.setBackgroundColor(it.context.getColor(R.color.color_gainsboro))
                            it.setOnClickListener(null)
                        }
                    } else if (item.useWhatsappByDefault) {
                        binding.whatsappIcon.setImageResource(R.drawable.whatsapp_filled)
                        binding.contactName.text = binding.contactName.context.getString(R.string.contactInfo_action_whatsapp,"")
                        if (whatsappList.size == 0){
                            it.setBackgroundColor(it.context.getColor(R.color.color_gainsboro))
                        }
                        if (whatsappList.size > 0){
                            it.setOnClickListener(createDetailContactClickListener(R.string.contactInfo_action_whatsapp,whatsappList, detailIsStatisticCount = false))
                        }else{
                            it.setOnClickListener(null)
                        }
                    } else {
                        binding.whatsappIcon.setImageResource(R.drawable.sms)
                        binding.contactName.text = binding.contactName.context.getString(R.string.contactInfo_action_sms,"")
                        // smsList.size cannot be negative, so the last else never runs; a slot
                        // without numbers clears a recycled listener in the first branch.
                        if (smsList.size == 0){
                            it.setBackgroundColor(it.context.getColor(R.color.color_gainsboro))
                            it.setOnClickListener(null)
                        }else if(smsList.size > 0){
                            it.setOnClickListener(createDetailContactClickListener(R.string.contactInfo_action_sms,smsList, detailIsStatisticCount = false))
                        }else{
                            it.setOnClickListener(null)
                        }
                    }
                }
            } else {
                // With the phone hidden, the hidden message goes through setTextOrHide, and both
                // slots turn light gray with no listener.
                AppUtils.setTextOrHide(binding.message, item.displayPhoneHiddenMessage)
                binding.phoneLayout.also {
                    it.setBackgroundColor(it.context.getColor(R.color.color_lightgray))
                    it.setOnClickListener(null)
                }
                binding.whatsappLayout.also {
                    it.setBackgroundColor(it.context.getColor(R.color.color_lightgray))
                    it.setOnClickListener(null)
                }
            }

        }

        /**
         * Detail-row version of createContactClickListener with the same zero, one and many entry
         * rules. The picker uses Button views 25dp high with a tag shape background. Its when
         * block also handles WeChat and checks isAdded before opening WhatsApp.
         */
        fun createDetailContactClickListener(type: Int, value: List<Pair<String,String>>, adid: String? = null, detailIsStatisticCount: Boolean, detailTimeStamp: String? = null): ThrottledClickListener? {
            return object : ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    if (value.size>1) {
                        val view =
                            LayoutInflater.from(v.context).inflate(R.layout.custom_alert_dialog, null)
                        val container =
                            view.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
                        val tv_title = view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                        tv_title.text = String.format(v.context.getString(type), "")
                        // Adds 40 raw pixels below the button list inside the dialog view.
                        view.setPadding(0, 0, 0, 40)
                        val dialog = AlertDialog.Builder(v.context).setView(view).show()
                        value.forEach { pair ->
                            val button = Button(binding.root.context).also {
                                it.layoutParams =
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        AppUtils.dpToPixels(it.context, 25),
                                    )

                                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                                it.text = pair.first
                                it.setPadding(10, 5, 10, 5)
                                it.setTextColor(
                                    AppUtils.createColorStateListFromResources(
                                        it.context,
                                        normalColor = R.color.color_acticePressGary,
                                        selectedColor = R.color.color_acticeNormalBlack,
                                        android.R.attr.state_pressed
                                    )
                                )
                                it.setBackgroundResource(R.drawable.tag_label_shape)
                                it.setOnClickListener {
                                    when (type) {
                                        R.string.contactInfo_action_call -> {
                                            (fragment as AgentListTableViewController).callPhone(pair.first ?: "", CALL_PHONE,"")
                                        }
                                        R.string.contactInfo_action_sms -> {
                                            (fragment as AgentListTableViewController).sendSms(
                                                pair.second, Uri.parse(
                                                    "sms:${pair.first}"
                                                ))
                                        }
                                        R.string.contactInfo_action_wechat -> {
                                            AppUtils.showCopyDialogDefaults(fragment.requireActivity(),pair)
                                        }
                                        R.string.contactInfo_action_whatsapp -> {
                                            // WhatsApp opens only while the fragment is still
                                            // added. Otherwise the click just dismisses the
                                            // picker.
                                            if (fragment.isAdded){
                                                AppUtils.openUrlPreferWhatsApp(v.context,pair.second)
                                            }
                                        }
                                    }
                                    dialog.dismiss()
                                }
                            }
                            container.addView(button)
                        }
                    }else if(value.size==1){
                        when (type) {
                            R.string.contactInfo_action_call -> {
                                (fragment as AgentListTableViewController).callPhone(value.first().first, CALL_PHONE,"")
                            }
                            R.string.contactInfo_action_sms -> {
                                (fragment as AgentListTableViewController).sendSms(
                                    value.first().second, Uri.parse(
                                        "sms:${value.first().first}"
                                    ))
                            }
                            R.string.contactInfo_action_wechat -> {
                                AppUtils.showCopyDialogDefaults(fragment.requireActivity(),value[0])
                            }
                            R.string.contactInfo_action_whatsapp -> {
                                // For a single WhatsApp entry, the pair's second element is parsed
                                // as the URI of an ACTION_VIEW intent. If no activity can handle
                                // that URI, startActivity throws ActivityNotFoundException, and
                                // nothing in this listener catches it.
                                val packageName = "com.whatsapp"
                                val packageInstalled =
                                    AppUtils.isPackageInstalled(v.context, packageName)

                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(value.first().second)
                                )
                                if (packageInstalled) {
                                    // If installed, set the package to whatsapp to ensure it opens directly on the desired app
                                    intent.setPackage(packageName)
                                }

                                // Start the activity regardless; whether WhatsApp is installed or not
                                v.context.startActivity(intent)
                            }
                        }
                    }
                }
            }
        }

    }

}
