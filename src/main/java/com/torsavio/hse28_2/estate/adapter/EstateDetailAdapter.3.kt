package com.torsavio.hse28_2.estate.adapter

import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setCommandText
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Agency
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import app.card.Card
import app.card.InnovationMobileCardSlider
import app.binding.DetailCardsSliderBinding
import app.chart2.DetailChart
import hk.com.squarefoot.app.R

class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {

    private var isExpanded = false
    private var pageIndex = 0
    private var pageIndex2 = 0
    private var lastUpdateTime: Long = 0
    private var onRefresh: (() -> Unit)? = null
    private var columnCount = 0
    private var carousel: CarouselView? = null
    private var selectedIndex: Int? = null

    private var keyword: String? = null
    private var isExpanded2 = false
    private var districtName: String? = null
    private var area: String? = null
    private var rentDetail: Detail? = null

    private var isMapVisible = false
    private var isLoaded = false
    private var isRefreshing = false
    private var isScrolling = false
    private var isAnimating = false
    private var numericValues: Map<String, Double> = LinkedHashMap()

    /**
     * T names the item type a holder binds, for example List<Agency> for the contact holder.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holder for the agency header and the contact rows of its agents.
     */
    inner class EstateContactActions(val rootView: View) : BaseViewHolder<List<Agency>>(rootView),
        EstateDetailActionDataModelDelegate {

        // The data model is created on first access, and this holder is registered as its delegate
        // at that point.
        val dataModel by lazy {EstateDetailActionDataModel(rootView.context).apply {
            setDelegate(this@EstateContactActions)
        }}
        private lateinit var agencyContainer: LinearLayout
        private lateinit var moreText: TextView
        private val inflater: LayoutInflater = LayoutInflater.from(rootView.context)
        private val contactViews: MutableList<View> = ArrayList()
        private var agencyViews: MutableList<View> = ArrayList()

        private var expanded = false
        // The delegate callbacks below do nothing in this holder.
        override fun didGetFloorPlan(floorPlan: FloorPlan?) {
        }

        override fun didSearchChart(detailChart: DetailChart?) {
        }

        override fun didGetAllTransFromUnit(html: String, ) {
        }
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
        }

        override fun didIncrementCounter() {
        }

        fun bind(item: List<Agency>) {
            val key = "AGENCY"
            val flags = sectionFlags
            // The AGENCY flag is set before any view is built, so once it is true every later bind
            // returns at once. That early return also skips the "more" link and the setInfoViews
            // call.
            if (flags[key] == true) return

            // Only agencyViews is reset here. contactViews keeps the rows gathered on earlier
            // builds.
            agencyViews.clear()
            flags[key] = true
            if (item.size > 0) {
                // Old header and rows are removed only when there is at least one agency to show.
                agencyContainer.removeAllViews()
                val agency = item[0]

                // Header Section
                val headerView = inflater.inflate(R.layout.detail_title, null)
                val titleTv = headerView.findViewById<TextView>(R.id.section_title)
                val subTitleTv = headerView.findViewById<TextView>(R.id.section_subTitle)
                val logoRl = headerView.findViewById<RelativeLayout>(R.id.rl_company_logo)
                val logoIv = headerView.findViewById<ImageView>(R.id.img_company_logo)
                val bottomLine = headerView.findViewById<View>(R.id.v_bottom_line_two)
                val topTitle = headerView.findViewById<TextView>(R.id.section_top_title)

                setTextOrHide(
                    topTitle,
                    rootView.context.getString(
                        R.string.deal_data_agents,
                        agency.detailCompanyName
                    )
                )
                // The company name goes in the top title through deal_data_agents, so the normal
                // title line is hidden.
                titleTv.visibility = View.GONE
                setTextOrHide(subTitleTv, agency.detailLicense)

                bottomLine.visibility = View.VISIBLE
                // The logo is loaded only for a non-empty thumbnail URL. With no URL, logoRl keeps
                // the visibility set in the layout.
                if (agency.detailCompanyLogo.thumbnail.url.isNotEmpty()) {
                    logoRl.visibility = View.VISIBLE
                    Glide.with(rootView.context)
                        .load(getImageUrlWithCookies(agency.detailCompanyLogo.thumbnail.url))
                        .apply(RequestOptions().l())
                        .k(R.drawable.image_loading_photo)
                        .a0(R.drawable.image_loading_photo)
                        .h()
                        .into(logoIv)
                }
                agencyContainer.addView(headerView)

                // Agents List Section
                val agentCount = item.get(0).agentsDetail?.size ?: 0
                // Lists of two agents or fewer never collapse. Once expanded is true it stays
                // true, because the old value is ORed in. With three agents on a first bind it is
                // false, and rows from the third on start hidden.
                expanded = agentCount <= 2 || expanded

                var index = 0
                item.get(0).agentsDetail?.forEach { agent ->
                    index++
                    if (agent.id != null) {
                        val contactView =
                            inflater.inflate(R.layout.property_detail_contact_row, null)
                        val nameTv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_displayName)
                        val licenceTv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_displayEAAPersonalLicence)
                        val infoIv =
                            contactView.findViewById<ImageView>(R.id.img_property_detail_contact_info)
                        val cardIv =
                            contactView.findViewById<ImageView>(R.id.img_property_detail_contact_card)
                        val avatarIv =
                            contactView.findViewById<ImageView>(R.id.property_detail_contact_Avatar)
                        val contactRl =
                            contactView.findViewById<LinearLayout>(R.id.ll_whatsapp_call_sms)
                        val phone1Tv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_phone_1)
                        val phone2Tv =
                            contactView.findViewById<TextView>(R.id.property_detail_contact_phone_2)
                        val cmdWhatsapp1 = contactView.findViewById<IconicsTextView>(R.id.itv_whatsapp)
                        val cmdWhatsapp2 = contactView.findViewById<IconicsTextView>(R.id.itv_sms)
                        val cmdPhone = contactView.findViewById<IconicsTextView>(R.id.itv_phone)


                        // Agent Info
                        infoIv.visibility = View.GONE
                        cardIv.visibility = View.GONE

                        nameTv.text =
                            agent.agentContactInfo.detailName1 + " " + agent.agentContactInfo.detailName2
                        licenceTv.text = agent.agentContactInfo.detailLicense
                        licenceTv.visibility = emptyToGoneVisibility(
                            agent.agentContactInfo.detailLicense ?: ""
                        )

                        // No avatar load happens when any link in the URL chain is null, so
                        // avatarIv keeps its layout image.
                        agent.agentContactInfo.detailAvatarPic?.thumbnail?.url?.let { url ->
                            Glide.with(rootView.context).load(getImageUrlWithCookies(url)).apply(
                                RequestOptions().l()
                            ).k(R.drawable.agent_male_resize).a0(
                                R.drawable.image_loading_photo
                            ).h().into(avatarIv)
                        }

                        // Namecard
                        if (agent.agentContactInfo.contactNamecardPic?.main?.url?.isNotEmpty() == true) {
                            val url = agent.agentContactInfo.contactNamecardPic?.main?.url
                            url?.let {
                                cardIv.visibility = View.VISIBLE
                                cardIv.setOnClickListener { view ->
                                    showImageDialog(this, it, this@EstateDetailAdapter, view)
                                }
                            }
                        } else {
                            cardIv.visibility = View.INVISIBLE
                        }


                        // Sign Dialog
                        val signText =
                            if (prefs.AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang) {
                                agent.agentContactInfo.contactSignEng
                            } else {
                                agent.agentContactInfo.contactSignChi
                            }

                        // A null or empty sign text leaves the info icon INVISIBLE, so it keeps
                        // its space but cannot be tapped.
                        if (signText != null && signText.length > 0) {
                            infoIv.visibility = View.VISIBLE
                            infoIv.setOnClickListener { view ->
                                showContactSignDialog(this, signText, view)
                            }
                        } else {
                            infoIv.visibility = View.INVISIBLE
                        }


                        contactRl.visibility = View.VISIBLE
                        // Create Lists
                        val whatsappList = ArrayList<Pair<String, String>>()
                        val smsList = ArrayList<Pair<String, String>>()
                        val phoneList = ArrayList<Pair<String, String>>()
                        val wechatList = ArrayList<Pair<String, String>>()

                        // An empty phone leaves phone1Tv with whatever text the layout gives it.
                        if (!agent.agentContactInfo.detailPhone.equals("")) {
                            phone1Tv.text =
                                rootView.context.getString(R.string.new_property_detail_contact_phone,
                                    agent.agentContactInfo.detailPhone
                                )
                        }

                        // phone2Tv is made visible only when a WhatsApp number exists. It is never
                        // hidden here.
                        if (!agent.agentContactInfo.detailWhatsapp.equals("")) {
                            phone2Tv.visibility = View.VISIBLE
                            phone2Tv.text =
                                rootView.context.getString(R.string.new_property_detail_contact_whatsapp,
                                    agent.agentContactInfo.detailWhatsapp
                                )
                        }

                        // Identifiers passed along with each contact action
                        val customData = listOf(
                            "id" to agent.id,
                            "group_id" to agent.groupId,
                            "timestamp" to (this@EstateDetailAdapter.timestamp ?: ""),
                            )

                        // Configure Communication Actions

                        if (agent.detailDefaultIcon == "whatsapp"){
                            // With no WhatsApp number the first button is removed, and the SMS
                            // button is not configured.
                            if (agent.agentContactInfo.detailWhatsapp.isEmpty()) cmdWhatsapp1.visibility =
                                View.GONE else {
                                whatsappList.add(
                                    Pair(
                                        agent.agentContactInfo.detailWhatsapp,
                                        agent.agentContactInfo.shareMsgs.whatsappShareMsgs
                                    )
                                )
                                cmdWhatsapp1.setCommandText(
                                    String.format(
                                        contactView.resources.getString(R.string.contactInfo_action_whatsapp),
                                        ""
                                    ),
                                    cmd = "{cmd_whatsapp}",
                                    textColor = R.color.color_whatsapp_green,
                                    emphasized = true
                                )
                                cmdWhatsapp1.setOnClickListener(createContactClickListener(R.string.contactInfo_action_whatsapp,whatsappList,customData))

                                cmdWhatsapp2.setCommandText(
                                    String.format(
                                        contactView.resources.getString(R.string.contactInfo_action_sms),
                                        ""
                                    ),
                                    cmd = "{cmd_phone_message}",
                                    textColor = R.color.color_acticeNormalBlue,
                                    emphasized = true
                                )
                                cmdWhatsapp2.setOnClickListener(createContactClickListener(R.string.contactInfo_action_sms,smsList,customData))
                            }
                        }else{
                            if (agent.agentContactInfo.detailWechat.isEmpty()) cmdWhatsapp1.visibility =
                                View.GONE else {
                                wechatList.add(
                                    Pair(
                                        agent.agentContactInfo.detailWechat,
                                        agent.agentContactInfo.shareMsgs.shareMsgsEncoded
                                    )
                                )
                                cmdWhatsapp1.setCommandText(
                                    contactView.resources.getString(R.string.contactInfo_action_wechat_id),
                                    cmd = "{cmd_wechat}",
                                    textColor = R.color.color_whatsapp_green,
                                    emphasized = true
                                )
                                cmdWhatsapp1.setOnClickListener(createContactClickListener(R.string.contactInfo_action_wechat,wechatList,customData))
                            }
                        }


                        // With no phone number the call button is greyed out and gets no click
                        // listener.
                        if (agent.agentContactInfo.detailPhone.equals("")) cmdPhone.setCommandText(
                            String.format(
                                contactView.resources.getString(R.string.contactInfo_action_call),
                                ""
                            ),
                            iconColor = R.color.color_LightGray,
                            cmd = "{cmd_phone}",
                            textColor = R.color.color_LightGray,
                            highlighted = false
                        )
                        else {
                            phoneList.add(
                                Pair(
                                    agent.agentContactInfo.detailPhone,
                                    ""
                                )
                            )
                            cmdPhone.setCommandText(
                                String.format(
                                    rootView.resources.getString(R.string.contactInfo_action_call),
                                    ""
                                ), cmd = "{cmd_phone}",
                                textColor = R.color.color_orange_ios
                            )
                            cmdPhone.setOnClickListener(createContactClickListener(R.string.contactInfo_action_call,phoneList,customData))
                        }

                        // Expandable Logic
                        if (index > 2 && !expanded) {
                            contactView.visibility = View.GONE
                            contactViews.add(contactView)
                        }
                        agencyContainer.addView(contactView)
                        agencyViews.add(contactView)
                    }
                }
            }

            // With an empty agency list no rows are added and expanded keeps its previous value.
            // The link therefore follows that value even when there are no rows.
            if (!expanded) {
                moreText.visibility = View.VISIBLE
                moreText.setOnClickListener { view -> expandHiddenRows(this, view) }
            } else {
                moreText.visibility = View.GONE
            }

            setInfoViews(agencyViews)
            // The animation runs only when hasDetail() is true and at least one agent row was
            // added.
            if (hasDetail() && agencyViews.size > 0) {
                startShinyAnimation(agencyViews)
            }
        }

    // Always returns a new ContactActionClickListener, so the result is never null despite the
    // nullable return type.
    fun createContactClickListener(type:Int, value:List<Pair<String, String>>, agentContactInfo: List<Pair<String, String>>): ThrottledClickListener? {
        return ContactActionClickListener(value,type,this@EstateDetailAdapter,this,agentContactInfo)
    }


        // The sign text is wrapped in a NestedScrollView so that long text scrolls inside the
        // dialog instead of stretching it.
        private fun showContactSignDialog(
            holder: EstateContactActions,
            content: String,
            view: View
        ) {
            val inflater = LayoutInflater.from(holder.rootView.context)
            val dialogView = inflater.inflate(R.layout.title_content_dialog, null)


            val titleTextView = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            val contentLayout =
                dialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content)

            titleTextView.setText(holder.rootView.context.getString(R.string.property_detail_profile))
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD)

            val contentLinearLayout = LinearLayout(holder.rootView.context)
            val contentParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            contentLinearLayout.layoutParams = contentParams
            contentLinearLayout.orientation = LinearLayout.VERTICAL

            val scrollView = NestedScrollView(holder.rootView.context)

            val textView = TextView(holder.rootView.context)
            val textViewParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            textView.layoutParams = textViewParams

            // Sizes are fixed here: 18sp text and 12dp padding on every side, converted with
            // dpToPx.
            textView.textSize = 18f
            textView.text = content
            textView.setPadding(
                dpToPx(12, holder.rootView.context),
                dpToPx(12, holder.rootView.context),
                dpToPx(12, holder.rootView.context),
                dpToPx(12, holder.rootView.context)
            )

            contentLinearLayout.addView(textView)
            scrollView.addView(contentLinearLayout)
            contentLayout.addView(scrollView)

            holder.rootView.context?.let {
                AlertDialog.Builder(it).setView(dialogView)
                    .h(it.getString(R.string.common_close)) { dialog, which ->
                        onDialogClose(dialog, which)
                    }.p()
            }
        }

        private fun onDialogClose(dialog: DialogInterface, which: Int) {
        }

        // Reveals every row stored in contactViews and hides the link. Setting expanded keeps the
        // later "agentCount <= 2 || expanded" check true.
        private fun expandHiddenRows(holder: EstateContactActions, moreText: View) {
            for (view in holder.contactViews) {
                view.setVisibility(View.VISIBLE)
            }
            moreText.setVisibility(View.GONE)

            holder.expanded = true
        }

    }

    /**
     * Holds per-card state for the card slider. cardHeights and cardViews are keyed by Int and
     * keep insertion order.
     */
    inner class EstateFilterHolder(val binding: DetailCardsSliderBinding):
        BaseViewHolder<Map<Int, InnovationMobileCardSlider>>(binding.root) {
        var carousel: CarouselView? = null
        var cards: List<Card>? = null

        var bound = false
        /**
         * Starts on the BUY ordinal of Property_Key.BuyRent.
         */
        var buyRentIndex= Property_Key.BuyRent.BUY.ordinal
        var cardHeights: MutableMap<Int, Int> = LinkedHashMap()

        var cardViews: MutableMap<Int, InnovationMobileCardSlider> =
            LinkedHashMap()

    }
}
