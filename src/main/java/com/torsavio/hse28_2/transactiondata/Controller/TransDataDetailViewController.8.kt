package com.torsavio.hse28_2.transactiondata.Controller

import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.createColorStateList
import com.torsavio.hse28_2.basic.model.setTrendStyle
import com.torsavio.hse28_2.basic.model.toDoubleValue
import com.torsavio.hse28_2.basic.controller.Filter.ViewClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import hk.com.squarefoot.app.R
import ph.AgentAd
import sh.HeaderNavigation
import sh.LocationData
import kotlin.Pair

class TransDataDetailViewController :
    BaseFragment(),
    Base_DataModelDelegate,
    Base_TableViewControllerDelegate, TransDataActionDataModelDelegate,
    TransDataDetailActionDataModelDelegate,
    TransDataDetailDataModelDelegate,
    AppNavigationDataModelDelegate, OnChartValueSelectedListener,
    ImageListAdapterDelegate,
    VideoViewControllerDelegate,
    ImgeSliderViewControllerDelegate {
    @JvmField
    var viewPager: ViewPager2? = null
    @JvmField
    var agentAd: AgentAd? = null
    @JvmField
    var recyclerView : RecyclerView? = null
    @JvmField
    var lastItemId : Long? = null
    override val logTag: String = "TransDataDetailViewController"

    fun bindHeaderNavigations(headerNavigations: List<HeaderNavigation>?) {
        val lenData = getEmptyStateView()
        val locationGroup = lenData.findViewById<FlexboxLayout>(R.id.detail_navigations)

        // Old views are cleared first so that repeated binding does not append a second trail, and
        // a null list leaves the trail empty.
        locationGroup.removeAllViews()

        headerNavigations?.forEachIndexed { index, item ->
            val textView = TextView(requireContext()).apply {
                textSize = 14f
                text = item.title
                gravity = Gravity.CENTER
                // Only items that are not current get the pressed-state colour and a click
                // listener; the current item keeps the default colour and ignores taps.
                if(!item.isCurrent) {
                    setTextColor(
                        createColorStateList(
                            requireContext(),
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlue,
                            android.R.attr.state_pressed
                        )
                    )

                    setOnClickListener {
                        openChildFragment(item, this@TransDataDetailViewController, it)
                    }
                }
            }
            locationGroup.addView(textView)

            // No arrow goes after the last item, so n navigation items give n-1 arrows between
            // them, e.g. 3 items give 2 arrows.
            if(index < headerNavigations.size-1) {
                val arrow = TextView(requireContext()).apply {
                    text = ">"
                    gravity = Gravity.CENTER
                    // This pads the title view from the enclosing loop step, not the arrow,
                    // because the receiver is named explicitly.
                    textView.setPadding(5,5,5,5)
                }
                locationGroup.addView(arrow)
            }
        }
    }

    /**
     * The type comes first here but is passed second to the listener.
     */
    fun createContactListener(type: Int, value: List<Pair<String, String>>, contactID: String, groupID: String): ViewClickListener {
        return ContactClickListener(value, type, this, contactID, groupID)
    }

    fun createRadioButton(id: Int, name: String, isChecked: Boolean, isClickable: Boolean): RadioButton {
        val rad = RadioButton(requireContext())
        // Inside this block `it` and `rad` are the same button, so both names set the same view.
        return rad.let{
            // Zero width with weight 1 makes each button take an equal share of the row, e.g.
            // three buttons each get a third of it.
            val param1 = LinearLayout.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT) // 設定大小
            param1.weight = 1.0f
            param1.setMargins(5, 5, 5, 5) // 設定邊界
            param1.gravity = Gravity.CENTER
            rad.id = id
            rad.isChecked = isChecked
            rad.isClickable = isClickable
            rad.setPadding(15, 15, 15, 15)
            // The null selector takes away the radio circle, so only the background selector shows
            // which button is checked.
            rad.setButtonDrawable(R.drawable.null_selector)
            rad.setBackgroundResource(R.drawable.extra_fee_selector)
            rad.text = name

            // Buttons that cannot be clicked get a fixed light grey colour with no pressed state.
            if(isClickable) {
                rad.setTextColor(
                    createColorStateList(
                        requireContext(),
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlack,
                        android.R.attr.state_pressed
                    )
                )
            } else {
                rad.setTextColor(requireContext().getColor(R.color.color_LightGray))
            }

            // SP units let the text follow the user's font scale.
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
            it.gravity = Gravity.CENTER
            it.layoutParams = param1

            rad
        }
    }

    fun applyChangeColor(value: String?, textView: TextView) {
        var compareValue = value

        var priceChangeDecimal = 0.0
        try {
            // A null value is turned into an empty string before parsing; parse failures are
            // logged and leave the value at 0.0, so bad input shows the neutral style.
            priceChangeDecimal = (compareValue ?: "").toDoubleValue()
        } catch (e: Exception) {
            Log.e(logTag, "Invaild value")
        }

        when {
            priceChangeDecimal == 0.0 -> {
                textView.setTrendStyle(
                    requireContext(),
                    R.color.color_black,
                    R.color.color_black,
                    R.drawable.reduce,
                    12,
                    1
                )
            }
            // Negative changes use red with the down arrow; positive changes below use green with
            // the up icon; the second colour stays black in every branch.
            priceChangeDecimal < 0.0 -> {
                textView.setTrendStyle(
                    requireContext(),
                    R.color.color_red,
                    R.color.color_black,
                    R.drawable.drop_down,
                    12,
                    1
                )
            }
            priceChangeDecimal > 0.0 -> {
                textView.setTrendStyle(
                    requireContext(),
                    R.color.color_green,
                    R.color.color_black,
                    R.drawable.up_squared,
                    12,
                    1
                )
            }
        }
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    fun applyChartData(map: LocationData) {
        val lenData = getTradeHeaderView()
        val image = lenData.findViewById<ImageView>(R.id.iv_map)
        val imgUrl = map.imageUrl

        // The same loading image is set for two request options before the load goes into the map
        // view.
        Glide.with(requireContext())
                .load(imgUrl)
                .apply(RequestOptions().l()) // options
                .k(R.drawable.image_loading_photo)
                .a0(R.drawable.image_loading_photo)
                .h()
                .into(image)

        // Each call puts a new click listener on the map image for the given location.
        image.setOnClickListener(MapClickListener(map, this))
    }

    fun createTabView(name: Int): View {
        val inflater = LayoutInflater.from(requireContext())
        // The view is inflated with no parent, so its root layout parameters are not applied until
        // a container adds it.
        val retunView = inflater.inflate(R.layout.tab_view, null)

        retunView
            .findViewById<TextView>(R.id.tab_title).text = getString(name)

        return retunView
    }
}
