package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.ChipGroup
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createCornerStrokeDrawable
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import app.chart2.DetailChart
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R

class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    private lateinit var actionDataModel: EstateDetailActionDataModel
    var isExpanded: Boolean = false
    var isExpanded2: Boolean = false

    var isEmpty: Boolean = false
    var galleryShown = false
    var isLoading = false
    var pageIndex = 1
    var lastUpdateTime: Long = 0L
    var onRefresh: (() -> Unit)? = null
    var keyword: String? = null
    var districtName: String? = null
    var addressText2: String? = null
    var priceValues = emptyMap<String, Double>()

    // --------------------------------------------------
    // ViewHolders
    // --------------------------------------------------
    abstract class BaseViewHolder<T>(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    // ----------------- Info Section -----------------
    inner class EstateInfoViewHolder(view: View) : BaseViewHolder<Detail>(view) {
        val rootView: View = view
        var nameText: TextView = view.findViewById(R.id.tv_estate_name)
        val nameEngText: TextView = view.findViewById(R.id.tv_estate_name_eng)
        val addressText: IconicsTextView = view.findViewById(R.id.tv_address)
        val tagsLayout: FlexboxLayout = view.findViewById(R.id.lb_tags_list)
        val chipGroup: ChipGroup = view.findViewById(R.id.chg_tags)
        val stateSpinner: Spinner = view.findViewById(R.id.spinner_state)
        var whatsappText: TextView = view.findViewById(R.id.tv_whatsapp_get_free)
        // The spinner fires once when its adapter is set; that first event is skipped
        private var suppressSelection = true
        var newPropertyLayout: RelativeLayout = view.findViewById(R.id.rv_new_property_to)
        var newPropertyText: TextView = view.findViewById(R.id.tv_new_property)
        val whatsappRow: LinearLayout = view.findViewById(R.id.ll_whatsapp_get_free_row)
        val whatsappContainer: LinearLayout = view.findViewById(R.id.ll_whatsapp_get_free)
        val actionModel: Lazy<EstateDetailActionDataModel> = lazy {
            EstateDetailActionDataModel(rootView.context)
        }

        fun bind(item: Detail) {
            // DESC doubles as a bind-once guard: the body below runs only while the flag is null
            // or false and sets it to true first, so rebinding the same holder does not rebuild
            // the spinner or listeners.
            val descBound = expandStates["DESC"]
            detailSectionModel = item
            if (descBound == null || descBound == false) {
                expandStates["DESC"] = true

                // A null or empty new-property URL hides the row; only a non-empty URL gets a
                // click listener.
                item.detail_newproperty_url?.let { url ->
                    if (url.isNotEmpty()) {
                        newPropertyLayout.setOnClickListener(NewPropertyUrlClickListener(item, this@EstateDetailAdapter))
                        newPropertyLayout.visibility = View.VISIBLE
                    } else {
                        newPropertyLayout.visibility = View.GONE
                    }
                } ?: run {
                    newPropertyLayout.visibility = View.GONE
                }

                setTextOrHide(nameText, item.detailName)
                setTextOrHide(nameEngText, item.detailName2)

                val detailMap = item.detailMap
                val latitude = item.detailMap?.latitude
                val longitude = item.detailMap?.longitude

                // The address row needs both latitude and longitude as non-empty strings, since
                // the click opens a map; a null detailMap also counts as having no location.
                if (detailMap != null && latitude != null && latitude.isNotEmpty() && longitude != null && longitude.isNotEmpty()) {
                    // An empty address falls back to the estate name, so the row never shows only
                    // the icon and arrow.
                    if (item.detailAddress != "") {
                        // The brace token is an Iconics icon name that IconicsTextView draws as a
                        // map-marker glyph in front of the text.
                        addressText.text = "{cmd_map_marker_radius}" + item.detailAddress + " >"
                    } else {
                        addressText.text = "{cmd_map_marker_radius}" + item.detailName + " >"
                    }
                    addressText.visibility = View.VISIBLE
                    addressText.setTextColor(
                        createColorStateListFromResources(
                            rootView.context, R.color.color_acticeNormalGary, // 普通顏色
                            R.color.color_black, // 按下顏色
                            android.R.attr.state_pressed // 狀態
                        )
                    )
                    addressText.setOnClickListener(MapClickListener(item, this@EstateDetailAdapter))
                } else {
                    // INVISIBLE rather than GONE keeps the row's space, so the layout below does
                    // not shift. Clearing the listener stops a recycled view from opening the
                    // previous estate's map.
                    addressText.visibility = View.INVISIBLE
                    addressText.setOnClickListener(null)
                    // Resetting DESC to false lets the next bind run the whole body again, so the
                    // address can appear once coordinates arrive.
                    expandStates["DESC"] = false
                }

                // Tags hidden
                chipGroup.visibility = View.GONE

                //- spinner-------------------------
                if ((item.states?.size ?: 0) > 0) {
                    // Re-arm the skip before assigning a new adapter, because setting the adapter
                    // fires onItemSelected for position 0 again.
                    suppressSelection = true
                    val stateItems = mutableListOf<SpinnerItem>()
                    // When stateOptionId is null, no placeholder is added and the list holds only
                    // the states. When the current id is not among the states, a placeholder and
                    // that option are put in front. Example: two states, one unmatched id gives
                    // four rows.
                    stateOptionId?.let { stId ->
                        val match = item.states?.find { it.detailUrl == stId }
                        if (match == null) {
                            stateItems.add(0, SpinnerItem("", rootView.context.resources.getString(R.string.property_estate_state)))
                            stateItems.add(1, SpinnerItem(stId, stateOptionName))
                        } else {
                            stateItems.add(0, SpinnerItem("", rootView.context.resources.getString(R.string.property_estate_state)))
                        }
                    }
                    // States are appended after any leading rows, so list positions line up with
                    // spinner positions in onItemSelected.
                    item.states?.forEachIndexed { _, stItem ->
                        stateItems.add(SpinnerItem(stItem.detailUrl, stItem.detailStateName))
                    }
                    stateSpinner.visibility = View.VISIBLE
                    stateSpinner.adapter = StateSpinnerAdapter(rootView.context, stateItems)
                    stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            positionInternal: Int,
                            id: Long
                        ) {
                            // The first callback after an adapter is set only clears the flag;
                            // every later selection reloads the details for the chosen id.
                            if (!suppressSelection) {
                                val newId = stateItems[positionInternal].id
                                if (newId != null) {
                                    // Show loading
                                    this@EstateDetailAdapter.showLoading(true)
                                    loadingLayout?.setVisibleOrGone(true)
                                    // The loading indicator is shown before the request starts so
                                    // it is already visible when the reload finishes.
                                    jsonDataModel.loadDetailsWithState(newId)
                                }
                            } else {
                                suppressSelection = false
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else if ((item.stateOthers?.size ?: 0) > 0) {
                    suppressSelection = true

                    val stateItems = mutableListOf<SpinnerItem>()
                    stateItems.add(0, SpinnerItem("", rootView.context.resources.getString(R.string.property_estate_state)))

                    item.stateOthers?.forEachIndexed { index, stItem ->
                        stateItems.add(SpinnerItem(stItem.detailUrl, stItem.detailStateName))
                    }

                    stateSpinner.visibility = View.VISIBLE
                    stateSpinner.adapter = StateSpinnerAdapter(rootView.context, stateItems)
                    stateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            positionInternal: Int,
                            id: Long
                        ) {
                            if (!suppressSelection) {
                                val newId = stateItems[positionInternal].id
                                if (newId != null) {
                                    // Show loading
                                    this@EstateDetailAdapter.showLoading(true)
                                    loadingLayout?.setVisibleOrGone(true)
                                    jsonDataModel.loadDetailsWithState(newId)
                                }
                            } else {
                                suppressSelection = false
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else {
                    // With no states of either kind the spinner is hidden and its previous adapter
                    // and listener stay attached.
                    stateSpinner.visibility = View.GONE
                }
            }
        }
        // Custom spinner states
        inner class StateSpinnerAdapter(
            context: Context,
            items: List<SpinnerItem>
        ) : ArrayAdapter<SpinnerItem>(context, 0, items) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

                val item = getItem(position)
                // A recycled convertView is reused as-is, so every field that depends on the item
                // must be set on each call.
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name
                return view
            }


            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView
                    ?: LayoutInflater.from(context)
                        .inflate(R.layout.simple_spinner_main, parent, false)

                // Right-aligning only works when the inflated root is a RelativeLayout. A failed
                // cast is logged and the text keeps its default gravity.
                try {
                    (view as RelativeLayout).gravity = Gravity.END
                } catch (e: Exception) {
                    Log.i(logTag(), "")
                }
                view.findViewById<TextView>(R.id.tv_spinner_main).text =
                    item?.name
                return view
            }
        }
    }

    // ----------------- Stats View -----------------
    inner class StatsViewHolder(view: View) : BaseViewHolder<Map<String, String>>(view) {
        val rootView: View = view
        var buyLayout: LinearLayout = view.findViewById(R.id.ll_estate_buy)
        var rentLayout: LinearLayout = view.findViewById(R.id.ll_estate_rent)
        var marketTraceLayout: LinearLayout = view.findViewById(R.id.ll_estate_market_trace)
        var buyCountText: TextView = view.findViewById(R.id.tv_buy_count)
        var rentCountText: TextView = view.findViewById(R.id.tv_rent_count)

        /**
         * Reads the counts and URLs by fixed keys. A missing count is passed as an empty string,
         * and a missing URL makes that tap do nothing.
         */
        fun bind(item: Map<String, String>) {
            val buyCountText1 = item["detailBuyCount"]
            val rentCountText1 = item["detailRentCount"]
            val buyCountUrl = item["detailBuyUrl"]
            val rentCountUrl = item["detailRentUrl"]

            setTextOrHide(buyCountText, buyCountText1 ?: "")
            setTextOrHide(rentCountText, rentCountText1 ?: "")

            // Rent is drawn in green and buy in red. Both use a 2 stroke width and a 10f corner
            // radius.
            rentCountText.background = createCornerStrokeDrawable(
                rootView.context,
                R.color.color_green_label,
                R.color.color_green_label,
                R.color.color_LightGreen_label,
                2,
                10f
            )

            buyCountText.background = createCornerStrokeDrawable(
                rootView.context,
                R.color.color_red,
                R.color.color_red,
                R.color.color_LightRed,
                2,
                10f
            )

            // Buy goes straight to the page, rent goes through applyTrackedUrl, and the market
            // trace tap does not depend on item data.
            buyLayout.setOnClickListener(TextUrlClickListener(buyCountUrl, this@EstateDetailAdapter))
            rentLayout.setOnClickListener(TextUrlTrackedClickListener(rentCountUrl, this@EstateDetailAdapter))
            marketTraceLayout.setOnClickListener(StatsMarketTraceClickListener(this@EstateDetailAdapter))

        }
    }

    // ----------------- Chart View -----------------
    inner class ChartViewHolder(view: View) : BaseViewHolder<DetailChart>(view), OnChartValueSelectedListener, EstateDetailActionDataModelDelegate {
        val rootView: View = view
        var combinedChart: CombinedChart = view.findViewById(R.id.cc_estate)
        lateinit var titleText: TextView
        lateinit var periodSpinner: Spinner
        lateinit var categorySpinner: Spinner
        var cusMarkerView: CusMarkerView? = null
        var chartTypeKey: String? = null
        var lineTitle: String? = null
        var barTitle: String? = null
        var lineColors: Array<Int>? = null
        var axisColors: Array<Int>? = null
        val optionPairs: Map<String, Pair<String, String>> = emptyMap()
        var primaryGroup: RadioGroup = view.findViewById(R.id.primaryOptionRadioGroup)
        var optionsLayout: LinearLayout = view.findViewById(R.id.optionsContainer)
        var rangeRadioGroup: RadioGroup = view.findViewById(R.id.rangeRadioGroup)
        var legendLayout: LinearLayout = view.findViewById(R.id.legendContainer)
        var modeGroup: RadioGroup = view.findViewById(R.id.chartModeRadioGroup)
        var controlsLayout: LinearLayout = view.findViewById(R.id.controlsContainer)
        var chartContainer: FrameLayout = view.findViewById(R.id.chartContainer)
    }

    inner class DealHistorySection(view: View) : BaseViewHolder<Detail>(view),
        EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {
        val rootView: View = view
        val dealTypeGroup: RadioGroup = view.findViewById(R.id.b_buy_rent_Group)
        val dealHistoryContainer: LinearLayout = view.findViewById(R.id.ll_deal_table)
        val titleText: TextView = view.findViewById(R.id.tv_title4)
        val areaRow: LinearLayout = view.findViewById(R.id.ll_selected_block)
        val blockSpinner: Spinner = view.findViewById(R.id.spinner_phone_code_selector)

        var transtion: Transtion? = null

        inner class HighlightPhoneCodeAdapter(
            context: Context,
            items: List<SpinnerItem>
        ) : ArrayAdapter<SpinnerItem>(context, 0, items) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name
                // The row whose id equals highlightedCodeId gets a grey background.
                if (highlightedCodeId == item?.id) {
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(
                        view.findViewById<TextView>(R.id.tv_phone_code).context.getColor(
                            R.color.color_light_light_grey
                        )
                    )
                } else {
                    // The background is cleared explicitly because a recycled row may still carry
                    // the highlight from another position.
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(0)
                }
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name
                return view
            }
        }

        // --------------- PHONE CODE SPINNER ADAPTER (simple_spinner_main) ------------
        inner class PhoneCodeSpinnerAdapter(
            context: Context,
            items: List<SpinnerItem>
        ) : ArrayAdapter<SpinnerItem>(context, 0, items) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.phone_spinner_dropdown, parent, false)
                view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name

                // The stored value is compared with the item's id, not with the row position.
                if (phoneCodeSpinnerLastPosition == item?.id) {
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(
                        view.findViewById<TextView>(R.id.tv_phone_code).context.getColor(R.color.color_light_light_grey)
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_phone_code).setBackgroundColor(0)
                }
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.simple_spinner_main, parent, false)
                view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name

                return view
            }
        }
    }
    /**
     * These listeners are nested, not inner, classes. They hold the adapter through an explicit
     * reference and read actionDataModel only when clicked.
     */
    class NewPropertyUrlClickListener(private val item: Detail, private val that: EstateDetailAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            that.actionDataModel!!.newPropertyViewClick(item)
        }
    }
    class StatsMarketTraceClickListener(private val that: EstateDetailAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            that.actionDataModel!!.marketTraceViewClick(v)
        }
    }
    class MapClickListener(private val item: Detail, private val that: EstateDetailAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            that.actionDataModel!!.addressLabelClick(v)
        }
    }
    class TextUrlTrackedClickListener(private val url: String?, private val that: EstateDetailAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null URL makes the click a no-op, because the listener is attached whether or not
            // the URL exists.
            if (url != null) that.applyTrackedUrl(url)
        }
    }
    class TextUrlClickListener(private val url: String?, private val that: EstateDetailAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (url != null) that.directToPage(null, url)
        }
    }
}
