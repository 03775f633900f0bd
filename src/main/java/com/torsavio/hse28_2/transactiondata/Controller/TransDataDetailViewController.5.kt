package com.torsavio.hse28_2.transactiondata.Controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.controller.Filter.ViewClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import reporting.ErrorReporter as CrashReporter
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import agentad.AgentAd
import agentad.AgentAdGroupItem
import agentad.ContactRow
import redirect.PropertyRedirect

class TransDataDetailViewController : BaseFragment(), Base_DataModelDelegate, Base_TableViewControllerDelegate,
    TransDataActionDataModelDelegate, TransDataDetailActionDataModelDelegate, TransDataDetailDataModelDelegate,
    AppNavigationDataModelDelegate,
    OnChartValueSelectedListener,
    ImageListAdapterDelegate, VideoViewControllerDelegate,
    ImgeSliderViewControllerDelegate {
    val actionDataModel: TransDataDetailActionDataModel by lazy { TransDataDetailActionDataModel(this) }
    var sectionViews: MutableList<View> = mutableListOf()
    var buyRentType: Property_Key.BuyRent? = null

    var lastItemId: Long? = null

    val uiHandler = Handler(Looper.getMainLooper())

    val historyTitleView = lazy { binding.rltNew.findViewById<View>(R.id.vw_header) }

    var axisColors : Array<Int>? = null
    var agentAd: AgentAd? = null

    var chartTypeGroup: RadioGroup? = null

    fun bindAgentAd(transactionDataAgentAdGroupItem: AgentAdGroupItem?) {
        // Only the first company of the group is used; a null group or null companies leaves item
        // null, and the title and subtitle then format with a null argument.
        val item = transactionDataAgentAdGroupItem?.companies?.get(0)

        // View
        val sectionTitleView = getTransactionSummaryView().findViewById<TextView>(R.id.section_title)
        val sectionSubTitleView = getTransactionSummaryView().findViewById<TextView>(R.id.section_subTitle)
        val companyLogoRow = getTransactionSummaryView().findViewById<RelativeLayout>(R.id.rl_company_logo)
        val companyLogo = getTransactionSummaryView().findViewById<ImageView>(R.id.img_company_logo)
        val bottomLineTwo = getTransactionSummaryView().findViewById<View>(R.id.v_bottom_line_two)

        // Section Title
        val formatTitle = requireContext().getString(R.string.deal_data_agents, item?.name)
        sectionTitleView.text = formatTitle

        // Section Subtitle
        val formatSubTitle =
            requireContext().getString(R.string.new_property_detail_company_license, item?.license)
        sectionSubTitleView.text = formatSubTitle
        // toString() turns a null licence into the text "null", so a missing licence still counts
        // as non-empty here.
        sectionSubTitleView.visibility = AppUtils.visibleIfNotEmpty(item?.license.toString())

        // Company logo
        bottomLineTwo.visibility = View.VISIBLE
        // The elvis binds tighter than the comparison, so this reads (length ?: 0) > 0: a null
        // logo, image or URL counts as length 0 and hides the logo row.
        if (item?.logo?.image?.url?.length ?: 0 > 0) {
            companyLogoRow.visibility = View.VISIBLE
            Glide.with(requireContext()).load(
                AppUtils.getGlideUrl(item?.logo?.image?.url ?: "")
            )
                .apply(RequestOptions().l())
                .k(R.drawable.image_loading_photo)
                .a0(R.drawable.image_loading_photo)
                .h()
                .into(companyLogo)
        } else {
            companyLogoRow.visibility = View.GONE
        }

        val contacts: List<ContactRow>? = transactionDataAgentAdGroupItem?.contactGroup?.contacts

        // Agent
        val scale: Float = requireContext().getResources().getDisplayMetrics().density
        val container =
            getTransactionSummaryView().findViewById<LinearLayout>(R.id.ll_property_detail_contact_row)
        val detailMore = getTransactionSummaryView().findViewById<TextView>(R.id.tv_detail_more)
        // The flag is a BooleanRef so the click listener created below and revealViews share one
        // mutable value with this method after it returns.
        var isReveal = Ref.BooleanRef()
        val moreContacts = mutableListOf<View>()
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contacts?.let{
            // An empty list leaves the container's existing rows in place; they are cleared only
            // when at least one contact is about to be added.
            if (contacts.size > 0) {
                container.removeAllViews()
                contacts.forEachIndexed { index, contactItem ->
                    val data = contactItem.contact
                    // Contacts without an id are skipped, but the index still advances, so a
                    // skipped entry still counts toward the two rows shown before the rest are
                    // hidden.
                    if (data.contactId == null) {
                        return@forEachIndexed
                    }
                    // Inflated with no parent, so layout params from the row's root element are
                    // not applied until addView.
                    val agent = inflater.inflate(R.layout.property_detail_contact_row, null)
                    val property_detail_contact_displayName: TextView =
                        agent.findViewById(R.id.property_detail_contact_displayName)
                    val property_detail_contact_displayEAAPersonalLicence: TextView =
                        agent.findViewById(R.id.property_detail_contact_displayEAAPersonalLicence)
                    val tv_detail_contact_whatsapp: TextView = agent.findViewById(R.id.detail_contact_whatsapp)
                    val tv_detail_contact_call: TextView = agent.findViewById(R.id.detail_contact_call)
                    val tv_detail_contact_sms: TextView = agent.findViewById(R.id.detail_contact_sms)
                    val img_property_detail_contact_info: ImageView =
                        agent.findViewById(R.id.img_property_detail_contact_info)
                    val img_property_detail_contact_card: ImageView =
                        agent.findViewById(R.id.img_property_detail_contact_card)
                    val property_detail_contact_Avatar: ImageView =
                        agent.findViewById(R.id.property_detail_contact_Avatar)

                    val rl_detail_contact_whatsapp: RelativeLayout =
                        agent.findViewById(R.id.rl_detail_contact_whatsapp)
                    val rl_detail_contact_call: RelativeLayout =
                        agent.findViewById(R.id.rl_detail_contact_call)
                    val rl_detail_contact_sms: RelativeLayout =
                        agent.findViewById(R.id.rl_detail_contact_sms)

                    val property_detail_contact_whatsapp_call_sms: LinearLayout =
                        agent.findViewById(R.id.ll_whatsapp_call_sms)

                    val property_detail_contact_phone_1: TextView =
                        agent.findViewById(R.id.property_detail_contact_phone_1)
                    val property_detail_contact_phone_2: TextView =
                        agent.findViewById(R.id.property_detail_contact_phone_2)

                    if (contactItem.agentPageUrl.length > 0) {
                        img_property_detail_contact_card.visibility = View.VISIBLE
                        img_property_detail_contact_card.setImageResource(R.drawable.business_building)
                        img_property_detail_contact_card.setOnClickListener(object:
                            ViewClickListener() {
                                override fun onViewClick(v: View) {
                                    getDetailActionModel(this@TransDataDetailViewController).sendAction(
                                        TransDataDetailActionDataModel.ACTION.count_agentad_agentpage, null, "${contactItem.agentId}")
                                    // Set before navigating so the shared buy/rent state is known
                                    // as BUY when the agent page opens.
                                    buyRentType = Property_Key.BuyRent.BUY
                                    getNavigationModelOf(this@TransDataDetailViewController).navigateTo(contactItem.agentPageUrl)
                                }
                            })
                    }

                    if (data.profile.length > 0 ) {
                        img_property_detail_contact_info.visibility = View.VISIBLE
                        img_property_detail_contact_info.setOnClickListener(View.OnClickListener { view ->
                            showProfileDialog(inflater, this@TransDataDetailViewController, data, view)
                        })
                    } else {
                        // INVISIBLE rather than GONE keeps the icon's space, so the name and
                        // licence stay aligned across rows.
                        img_property_detail_contact_info.visibility = View.INVISIBLE
                    }

                    // Each label format is filled with an empty argument, leaving only the fixed
                    // action text.
                    tv_detail_contact_whatsapp.setText(
                        String.format(
                            resources.getString(R.string.contactInfo_action_whatsapp),
                            ""
                        )
                    )

                    tv_detail_contact_call.setText(
                        String.format(
                            resources.getString(R.string.contactInfo_action_call),
                            ""
                        )
                    )

                    tv_detail_contact_sms.setText(
                        String.format(
                            resources.getString(R.string.contactInfo_action_sms),
                            ""
                        )
                    )
                    // With a missing part the name can end with or begin with a stray space.
                    property_detail_contact_displayName.setText(data.firstName + " " + data.lastName)
                    property_detail_contact_displayEAAPersonalLicence.text = data.licence

                    property_detail_contact_displayEAAPersonalLicence.visibility = AppUtils.visibleIfNotEmpty(data.licence ?: "")
                    // Stays null when any link of avatar, image or url is missing; the null check
                    // below then loads the default drawable.
                    var glide: RequestBuilder<Drawable>? = null
                    data?.let {
                        data.avatar?.let { thumb ->
                            thumb.image?.let { thumb2 ->
                                thumb2.url?.let { thumb3 ->
                                    glide = Glide.with(requireContext()).load(
                                        AppUtils.getGlideUrl(thumb3)
                                    ).apply(RequestOptions().l())
                                        .k(R.drawable.agent_male_resize)
                                        .a0(R.drawable.agent_male_resize)
                                        .h()
                                    glide?.into(property_detail_contact_Avatar)
                                }
                            }
                        }
                    }
                    // Fall back to the default avatar when no image URL is given
                    if (glide == null) {
                        Glide.with(requireContext()).load(R.drawable.agent_male_resize).apply(RequestOptions().l())
                            .k(R.drawable.agent_male_resize)
                            .into(property_detail_contact_Avatar)
                    }

                    property_detail_contact_whatsapp_call_sms.visibility = View.VISIBLE
                    val whatsapp_data : MutableList<Pair<String,String>> = mutableListOf()
                    val sms_data : MutableList<Pair<String,String>> = mutableListOf()
                    val textInfo : MutableList<Pair<String,String>> = mutableListOf()
                    data?.let {
                        // An empty phone leaves the first phone text as laid out and adds nothing
                        // to the call list.
                        if (it.phone != "") {
                            property_detail_contact_phone_1.text =
                                requireContext().getString(R.string.new_property_detail_contact_phone, it.phone)
                            textInfo.add(Pair(it.phone, it.label))
                        }

                        if (it.whatsappPhone != "") {
                            property_detail_contact_phone_2.visibility = View.VISIBLE
                            property_detail_contact_phone_2.text =
                                requireContext().getString(R.string.new_property_detail_contact_whatsapp, it.whatsappPhone)
                            textInfo.add(Pair(it.whatsappPhone, it.label))
                        }

                        // Without a messaging number both WhatsApp and SMS are greyed and get no
                        // click listener.
                        if (it.messagingNumber.isNullOrEmpty() ) {
                            AppUtils.ColorWithIcon(
                                requireContext(),
                                R.drawable.whatsapp_filled_left,
                                R.color.color_LightGray,
                                tv_detail_contact_whatsapp
                            )

                            AppUtils.ColorWithIcon(
                                requireContext(),
                                R.drawable.sms_left,
                                R.color.color_LightGray,
                                tv_detail_contact_sms
                            )
                        } else {
                            whatsapp_data.add(Pair(it.messagingNumber, it.label))

                            // Enable the WhatsApp and SMS buttons
                            rl_detail_contact_whatsapp.visibility = View.VISIBLE
                            AppUtils.OrangeRoundCornerWithIcon(
                                requireContext(),
                                R.drawable.whatsapp_filled_left,
                                tv_detail_contact_whatsapp
                            )
                            tv_detail_contact_whatsapp.setOnClickListener(
                                createContactListener(R.string.contactInfo_action_whatsapp,
                                    whatsapp_data, data?.contactId, transactionDataAgentAdGroupItem?.groupId)
                            )

                            AppUtils.OrangeRoundCornerWithIcon(
                                requireContext(),
                                R.drawable.sms_left,
                                tv_detail_contact_sms
                            )
                            // SMS reuses the WhatsApp number list, so both buttons act on the
                            // messaging number.
                            tv_detail_contact_sms.setOnClickListener(
                                createContactListener(R.string.contactInfo_action_sms,
                                    whatsapp_data, data?.contactId, transactionDataAgentAdGroupItem?.groupId)
                            )
                        }

                        // Calling is disabled only by the exact string "1"; any other value,
                        // including null, enables the call button.
                        if (it.callDisabled == "1") {
                            AppUtils.ColorWithIcon(
                                requireContext(),
                                R.drawable.call_left,
                                R.color.color_LightGray,
                                tv_detail_contact_call
                            )
                        } else {
                            AppUtils.OrangeRoundCornerWithIcon(
                                requireContext(),
                                R.drawable.call_left,
                                tv_detail_contact_call
                            )
                            tv_detail_contact_call.setOnClickListener(
                                createContactListener(R.string.contactInfo_action_call,
                                    textInfo, data?.contactId, transactionDataAgentAdGroupItem?.groupId))
                        }
                    }

                    // Only the first two contacts are shown until the list is revealed
                    if (index > 1 && !isReveal.element) {
                        agent.visibility = View.GONE
                        moreContacts.add(agent)
                    }
                    container.addView(agent)
                    // Every agent row is also kept in sectionViews, which this method only ever
                    // appends to.
                    sectionViews.add(agent)
                }
            }

            // Show the more button while contacts are hidden
            if (!isReveal.element && contacts.size > 2 ) {
                detailMore.visibility = View.VISIBLE
                detailMore.setOnClickListener(View.OnClickListener {
                    revealViews(moreContacts, isReveal, it)
                })
            } else {
                detailMore.visibility = View.GONE
            }
        }
    }

    /**
     * Any exception while building this section is reported and swallowed, so the section may be
     * left half filled.
     */
    fun showNewestProperties(propertyRedirect: PropertyRedirect) {
        try {
            val sectionTitle = getPriceTrendView().findViewById<TextView>(R.id.section_title)
            val chartContainer = getPriceTrendView().findViewById<LinearLayout>(R.id.ll_rows)

            sectionTitle.text = getString(R.string.deal_data_newest_property)

            // Each tab holds its label paired with (target URL, count text); index 0 is buy and
            // index 1 is rent, which the click handler relies on.
            val tabs = mutableListOf<Pair<String, Pair<String, String>>>()

            tabs.add(
                Pair(
                    requireContext().getString(R.string.deal_data_check_buy),
                    Pair(propertyRedirect.buyUrl, propertyRedirect.buyStats.count)
                )
            )
            tabs.add(
                Pair(
                    requireContext().getString(R.string.deal_data_check_rent),
                    Pair(propertyRedirect.rentUrl, propertyRedirect.rentStats.count)
                )
            )

            // Cleared first so repeated calls replace the rows instead of stacking them.
            chartContainer.removeAllViews()
            tabs.forEachIndexed { index, tab ->
                val view =
                    LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_click_row, chartContainer, false)
                val tv_name = view.findViewById<TextView>(R.id.tv_name)
                val tv_count = view.findViewById<TextView>(R.id.tv_count)
                val v_bottom_line = view.findViewById<View>(R.id.v_bottom_line)

                tv_name.text = tab.first
                tv_count.text = tab.second.second

                // The divider is hidden only on the last row, so two tabs show one line between
                // them.
                if (tabs.size == index + 1) {
                    v_bottom_line.visibility = View.GONE
                }
                view.setOnClickListener(object : ViewClickListener() {
                    override fun onViewClick(v: View) {
                        // 0 = buy , 1 = rent
                        buyRentType = if (index == 0) Property_Key.BuyRent.BUY else Property_Key.BuyRent.RENT
                        getNavigationModelOf(this@TransDataDetailViewController).navigateTo(tab.second.first)
                    }
                })
                chartContainer.addView(view)
            }
        } catch (e: Exception) {
            CrashReporter.getInstance().recordException(e)
        }
    }

}
