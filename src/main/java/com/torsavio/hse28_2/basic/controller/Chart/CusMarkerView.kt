/*
 * Chart marker popup that fills its text views for the highlighted entry and is drawn above that
 * point. refreshContent builds a lookup key from the entry's data text joined to its x value cut
 * to an integer. It then reads dataListMap or multiDataListMap according to the entry type:
 * candle, bar, bubble or any other. Callers fill the maps and set multipleData and displayType
 * before a highlight. refreshContent sets drawEnabled, which draw checks, and then hands off to
 * the base class so the view is laid out at its new size.
 */
package com.torsavio.hse28_2.basic.controller.Chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.roundToTwoDecimals
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import app.extensions.ViewPaddingUtils
import hk.com.squarefoot.app.R
import legend.ChartLegendItem
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.BubbleEntry
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

@SuppressLint("ViewConstructor")
class CusMarkerView(context: Context?, layoutResource: Int) : MarkerView(context, layoutResource) {
    /**
     * Chooses how the last branch of refreshContent formats the value text; candle and bar entries
     * ignore it.
     */
    enum class DISPLAY_TYPE {
        ToInt,
        toTwoDecimalPlaces,
        raw
    }


    /**
     * Read only for bar entries with a non-empty list: true lists every kept item as a row with a
     * summed total, false shows just the first item.
     */
    var multipleData =false;

    /**
     * A null type leaves the value text as the previous highlight set it, for entries that are not
     * candle, bar or bubble.
     */
    var displayType :DISPLAY_TYPE? = null
    /**
     * The base constructor has already inflated layoutResource, so these lookups run during
     * construction; the layout must contain all four ids.
     */
    private val contentText: TextView = findViewById(R.id.tvContent)

    /**
     * Keyed by entry data text plus integer x, e.g. data "A" at x 3.7 gives key "A3"; first fills
     * the content line and second the value line.
     */
    var dataListMap : Map<String,Pair<String, String>> = mapOf()
    var multiDataListMap : Map<String, List<ChartLegendItem>> = mapOf()
    private val valueText: TextView = findViewById(R.id.tvValue)

    private val titleText: TextView = findViewById(R.id.tvTitle)

    private val titleListLayout:LinearLayout = findViewById(R.id.ll_title_list)

    var showInt = true;

    var drawEnabled: Boolean = true;
    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        // refreshContent turns the marker off for bubble entries and back on for any other entry.
        if (!drawEnabled) return
        super.draw(canvas, posX, posY)
    }
    /**
     * Places the marker so its bottom centre sits on the point: a 200 by 80 view gives offset
     * (-100, -80), and an odd width rounds down, so 201 also gives -100.
     */
    override fun getOffset(): MPPointF {
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }



    override fun refreshContent(e: Entry, highlight: Highlight) {

        this.drawEnabled = true
        Log.i("highlight", "highlight.getDataSetIndex().toString()->" + highlight.dataSetIndex.toString());

        if (e.data!= null) {
           Log.i("data", "x:" +  e.x.toInt().toString())
            Log.i("data", "y:" +  e.y.toString())
        }
        Log.i("highlight", "index:" +  highlight.dataSetIndex.toString() + " value:" + highlight.y.toInt().toString())


        // Truncates toward zero, so x values 3.7 and -0.5 give "3" and "0"; entries that differ
        // only in their fraction share one key.
        val index = e.x.toInt().toString()
        // Hidden by default; only the multipleData bar branch below shows it again.
        titleListLayout.visibility = View.GONE
        if (e is CandleEntry) {
            Log.i("e.get", "e.high()->" + e.high.toString());

            titleText.text = e.data?.toString() ?: ""
            // A null e.data makes the key start with "null", not an empty string.
            setTextOrHide(this.contentText, dataListMap[ e.data.toString() + index]?.first)
            setTextOrHide(this.valueText, dataListMap[e.data.toString()+ index]?.second)
        }else if (e is BarEntry){
            Log.i("Entry", "x:" + e.x.toString() +" y:" + e.y.toString())

            val data = multiDataListMap[e.data.toString() + index]
            // With no list for the key, bar entries fall back to the pair in dataListMap, and
            // valueText is made visible because the multi-row branch may have hidden it on an
            // earlier highlight.
            if (data == null || data.isEmpty()){
                titleText.text = e.data?.toString() ?: ""
                contentText.text = (dataListMap[e.data.toString() + index]?.first)
                valueText.visibility = View.VISIBLE
                valueText.text = (dataListMap[e.data.toString() + index]?.second)
                Log.i("e.get", "e.y()->" + e.y.toString());
            }else {
                if (multipleData){
                    valueText.visibility = View.GONE

                    // The same marker view serves every highlight, so the rows from the last one
                    // are cleared before new ones are added.
                    titleListLayout.removeAllViews()

                    titleListLayout.visibility = View.VISIBLE

                    var totalV:Int = 0

                    multiDataListMap[e.data.toString() + index]?.forEach {
                        // Items whose value is null, empty or "0" get no row and add nothing to
                        // the total.
                        if (it.value != null && it.value!!.isNotEmpty() && it.value != "0"){


                            val v = it.value!!.stringToIntOrNull()
                            // A value that gives null from stringToIntOrNull still gets a row but
                            // adds 0; e.g. if "3" and "4" parse and a third value gives null, the
                            // total is 7.
                            totalV += v ?: 0

                            // Runs for each kept item, so the content line ends with the last kept
                            // item's content.
                            setTextOrHide(this.contentText, it.content)

                            val layout = LinearLayout(context)
                            layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            layout.orientation = LinearLayout.HORIZONTAL
                            layout.gravity = Gravity.CENTER_VERTICAL

                            val view =  ImageView(context).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    context.dpToPxInt(6),  // width
                                    context.dpToPxInt(6) // height
                                )
                                // An item without a colour falls back to the fixed colour string.
                                setBackgroundColor(Color.parseColor(it.color ?: "#4976d2"))
                                gravity = Gravity.CENTER
                            }

                            val textview = TextView(context).apply {

                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                text = it.label + " " + it.value

                                // The size is in typographic points, not sp, so the user's font
                                // scale does not change it.
                                setTextSize(TypedValue.COMPLEX_UNIT_PT, 4.0f)

                                ViewPaddingUtils.setPadding(this, 5, 0,0,0)

                            }
                            layout.addView(view)
                            layout.addView(textview)

                            titleListLayout.addView(layout)
                        }

                    }

                    // A null e.data puts the text "null" in the title here, unlike the other
                    // branches, which show an empty string.
                    titleText.text = e.data?.toString() + " " + totalV.toString()

                }else{

                    valueText.visibility = View.VISIBLE
                    titleListLayout.visibility = View.GONE

                    // Only the first item of the list is shown when multipleData is false.
                    val item = multiDataListMap[e.data.toString() + index]?.firstOrNull()

                    setTextOrHide(this.contentText, item?.content)
                    setTextOrHide(this.valueText, item?.value)
                    titleText.text = e.data.toString()

                }
            }


        }else if (e is BubbleEntry){
            Log.i("BubbleEntry", "e.y()->" + e.y.toString());
            Log.i("BubbleEntry", "e.data->" + e.data.toString());
            // Bubble entries turn drawing off and return before super.refreshContent, so this
            // marker is hidden until another entry is highlighted.
            this.drawEnabled = false
            return
        }

        else{
            Log.i("e.get", "e.y()->" + e.y.toString());
            setTextOrHide(this.titleText, e.data?.toString() ?: "")

            setTextOrHide(this.contentText, dataListMap[ e.data.toString() + index]?.first)

            when (displayType) {
                DISPLAY_TYPE.ToInt -> {
                    setTextOrHide(this.valueText, dataListMap[e.data.toString() + index]?.second?.stringToIntOrNull()?.toString())
                }
                DISPLAY_TYPE.toTwoDecimalPlaces -> {
                    setTextOrHide(this.valueText, dataListMap[e.data.toString() + index]?.second?.roundToTwoDecimals()?.toString())
                }
                DISPLAY_TYPE.raw -> {
                    setTextOrHide(this.valueText, dataListMap[e.data.toString() + index]?.second)
                }

                null -> {}
            }
        }
        // The base call measures and lays out the view with the new text, so getOffset works from
        // the updated width and height.
        super.refreshContent(e, highlight)
    }

}
