package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.EstateCompareTableBinding
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createToggleSelector
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.scrollToStart
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.CompareItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Btn
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import com.torsavio.hse28_2.estate.model.EstateTransDataModelDelegate
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class EstateDetailAdapter() : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate {
    var state: State? = null
    var catId: String? = null
    var lastUpdateTime: Long = 0

    var selectedPosition: Int = 0
    var districtName: String? = null
    var addressText: String? = null
    var detailExpanded = false
    var isLoading: Boolean = false
    var addressText2: String? = null
    var currentCatId: String? = null
    var columnCount = 0
    var keyword: String? = null

    var detail: Detail? = null

    var compareDetail: Detail? = null

    var pageIndex: Int = 0
    var pageIndex2: Int = 0

    var selectedIndex: Int? = null
    var carouselContainer: FrameLayout? = null
    var carouselImage: ImageView? = null
    var galleryShown = false
    var isMapVisible = false
    var popupWindow: PopupWindow? = null
    var combinedChart: CombinedChart? = null
    /**
     * Lateinit: reading before assignment throws UninitializedPropertyAccessException. The same
     * holds for the lateinit fields of DealHistorySection.
     */
    lateinit var priceValues: Map<String, Double>
    lateinit var chartValues: Map<String, Boolean>
    var isExpanded: Boolean = false
    var isExpanded2: Boolean = false
    var isEmpty:Boolean = false
    var isExpanded3: Boolean = false


    // RecyclerView.Adapter 要求 ViewHolder 必須是 RecyclerView.ViewHolder 或其子類
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 純文字內容的 ViewHolder
    inner class ContentHolder(view: View) : BaseViewHolder<String>(view) {
        val itemView: View = view
        var contentView :TextView = view.findViewById(R.id.tv_content)
        fun bind(item: String) {
            // Padding is given in dp and converted for the current screen density.
            itemView.setPadding(
                dpToPx(12, itemView.context), dpToPx(4, itemView.context),
                dpToPx(12, itemView.context), dpToPx(7, itemView.context)
            )
            contentView.textSize = 10f
            contentView.setTextColor(itemView.context.getColor(R.color.color_arrowGray))
            contentView.text = item

        }
    }
    /**
     * Each click forwards its fixed url to the adapter's onItemClicked.
     */
    inner class SearchClickListener(val adapter: EstateDetailAdapter,
                                    val url: String
    ): View.OnClickListener{
        override fun onClick(v: View?) {
            // 點擊後依 url 導覽
            adapter.onItemClicked(url)
        }
    }
    inner class ScrollableLayoutListener(val hsv: HorizontalScrollView,
                                         val holder: ScrollViewHolder,
                                         val ref: Ref.BooleanRef,
                                         val hintView: View
    ): ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            // False until the view has been measured (measuredWidth 0). After that, true only when
            // the first child is wider than the viewport, e.g. 900px of table in a 600px view.
            val canScroll =
                hsv.measuredWidth > 0 && hsv.getChildAt(0).width > hsv.measuredWidth
            ref.element = canScroll
            // This listener can only hide the hint; nothing here makes it visible again.
            if (!canScroll) hintView.visibility = View.GONE
        }
    }
    /**
     * Holder for the comparison table. The checkbox row picks which CompareItems become table
     * columns.
     */
    inner class ScrollViewHolder(val binding: EstateCompareTableBinding) : BaseViewHolder<List<CompareItem>>(binding.root) {
        var items: List<CompareItem> = emptyList()
        val selectedIndexes: MutableList<Int> = mutableListOf()
        private fun onResetClick(e_: ScrollViewHolder, list: List<CompareItem>, view: View) {
            // 選中的 index 重置回來
            e_.selectedIndexes.clear()

            // 重新建立 CheckBox
            e_.populateEstateCheckboxes(list, selectAll = false)

            // 更新選取狀態與表格
            e_.refreshSelection()

            // 表格捲回最左邊
            e_.binding.hsvTable.post { scrollTableToStart(e_) }
        }

        private fun scrollTableToStart(e_: ScrollViewHolder) {
            val hsv = e_.binding.hsvTable
            hsv.scrollToStart(false)
        }

        private fun setIconText(itv: IconicsTextView, icon: String, str: String?) {
            // With no icon, no span is built and the label is shown as-is, or the view is hidden
            // by setTextOrHide.
            if (icon.isEmpty()) {
                itv.setTextOrHide(str)
                return
            }

            // The text is the label, two spaces, then the icon markup. With str "Tower 1",
            // characters 0 to 6 stay full size and the span shrinks the spaces and icon to 70%. A
            // null str gives a span starting at 0.
            val spannableString = SpannableString("${str}  $icon")
            spannableString.setSpan(
                RelativeSizeSpan(0.7f),
                str?.length ?: 0,
                "$str  $icon".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itv.text = spannableString
        }

        fun bindScrollHint(hsv: HorizontalScrollView, hintView: View, initialTimeoutMs: Long = 0L , scrollIdleDelayMs: Long = 0L) {
            // Shared mutable flag: the layout listener writes it and the scroll listener reads it,
            // so the hint hides on scroll only once the table is known to overflow.
            val hsvScrollable = Ref.BooleanRef()
            var manuallyClosed = false
            val handler = Handler(Looper.getMainLooper())

            // 未手動關閉時隱藏提示
            val hideHintIfUnset = Runnable {
                if (!manuallyClosed) hintView.visibility = View.GONE
            }

            // 延遲啟動超時器
            val startHideTimerTimer = Runnable {
                handler.removeCallbacks(hideHintIfUnset)
                handler.postDelayed(hideHintIfUnset, initialTimeoutMs)
            }
            // =============================
            // Step 1. 偵測是否可水平滑動
            // =============================
            val layoutListener = ScrollableLayoutListener(hsv, this, hsvScrollable, hintView)

            // Runs on every layout pass of the scroll view, not just the first, so the flag
            // follows width changes after the table is rebuilt.
            hsv.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

            // =============================
            // Step 2. 偵測滑動動作
            // =============================
            hsv.setOnScrollChangeListener { _, scrollX, _, oldScrollX, _ ->
                if (hsvScrollable.element && scrollX != oldScrollX) {
                    hintView.visibility = View.GONE
                }
            }
        }

        // 勾選 Checkbox 後更新框的顏色與表格內容
        fun refreshSelection(scrollEnd: Boolean = false) {
            // borderWidth 邊框大小，borderColor 邊框顏色，drakBgColor、activeBgColor 被點選背景色，unActiveBgColor 未被點選背景色
            val borderColor = R.color.color_slategray
            val borderWidth = 1
            val drakBgColor = R.color.color_Darkgainsboro
            val activeBgColor = R.color.color_gainsboro
            val unActiveBgColor = R.color.color_white

            // 如果 ScrollView 是可滑動的，顯示滑動提示
            bindScrollHint(binding.hsvTable, binding.scrollHint)


            val selectedLabeledCheckBox = binding.lbEstateList
            val checkedIds = mutableSetOf<Int>()

            // 當選中時改變框的顏色
            for (i in 0 until selectedLabeledCheckBox.childCount) {
                val boxes = selectedLabeledCheckBox.getChildAt(i)

                // Children that are not CheckBoxes get the unchecked style and are never counted
                // as selected.
                if (boxes !is CheckBox) {
                    // 非 CheckBox 的 fallback 樣式（不要使用 checked drawable）
                    boxes.background = createToggleSelector(boxes.context,
                        unActiveBgColor, unActiveBgColor, borderColor, borderWidth)
                    continue
                }

                // The tag set in populateEstateCheckboxes maps each box back to its position in
                // items. A box without an Int tag is styled but never selected.
                val index = boxes.tag as? Int

                if (boxes.isChecked && index != null) {
                    checkedIds.add(index)
                    // 根據 checked 狀態動態產生 StateListDrawable
                    boxes.background = createToggleSelector(boxes.context,
                        drakBgColor, activeBgColor, borderColor,borderWidth)
                } else {
                    boxes.background = createToggleSelector(boxes.context,
                        unActiveBgColor, unActiveBgColor, borderColor,borderWidth)
                }
            }

            // 依據勾選更新表格內容
            val selectedItems = mutableListOf<CompareItem>()

            // Columns follow the order stored in selectedIndexes, kept only if the box with that
            // tag is checked. Indexes past the end of items are skipped.
            for (idx in selectedIndexes) {
                if (idx in checkedIds) {
                    items.getOrNull(idx)?.let { selectedItems.add(it) }
                }
            }

            // 配置表格內容
            val table = binding.tbItemCompare
            populateTable(table, selectedItems)

            // 滑動表格後，重置位置
            binding.hsvTable.post { resetTableScroll(scrollEnd, this) }
        }

        fun bindItems(item: List<CompareItem>) {
            // borderWidth 邊框大小，borderColor 邊框顏色，drakBgColor、activeBgColor 被點選背景色
            val borderColor = R.color.color_slategray
            val borderWidth = 1
            val drakBgColor = R.color.color_Darkgainsboro
            val activeBgColor = R.color.color_gainsboro
            // 防止重複綁定
            if (items.isNotEmpty()) return
            items = item

            // 只有在超過2筆資料時才顯示
            if (item.size > 2) {
                binding.lbEstateList.visibility = View.VISIBLE
                binding.tvSelectAll.visibility = View.VISIBLE
                binding.tvSelectAll.background = createToggleSelector(binding.tvSelectAll.context,
                    drakBgColor, activeBgColor, borderColor, borderWidth )
                binding.tvSelectAll.setOnClickListener { v ->
                    reloadItems(this, item, v)
                }

                binding.tvReset.visibility = View.VISIBLE
                binding.tvReset.background = createToggleSelector(binding.tvReset.context,
                    drakBgColor, activeBgColor, borderColor, borderWidth )
                binding.tvReset.setOnClickListener { v ->
                    onResetClick(this, item, v)
                }
            } else {
                // 不超過2筆資料時，預設都顯示，不必勾選框框
                binding.lbEstateList.visibility = View.GONE
                binding.tvSelectAll.visibility = View.GONE
                binding.tvReset.visibility = View.GONE
            }
            // 初始化
            populateEstateCheckboxes(item)
            refreshSelection()

            //提示滑動的滾動條
            binding.scrollHint.background =
                createToggleSelector(binding.scrollHint.context, R.color.color_superLightGray, R.color.color_LightDarkGray, R.color.color_superLightGray, borderWidth)
        }

        // 顯示比較表格內容
        fun populateTable(table: TableLayout, items: List<CompareItem>) {
            val ctx = table.context
            table.removeAllViews()
            // An empty selection leaves the table blank, with no header row.
            if (items.isEmpty()) return

            // Header with estate name + url
            val headerRow = TableRow(ctx)
            // The header uses index 0, which is white. Data rows use i + 1, so the first data row
            // is light gray and rows then alternate.
            applyRowBackground(headerRow, 0)
            // The empty first cell sits above the label column.
            headerRow.addView(
                createHeaderCell(ctx, "")
            )

            // 資料有分筆的話，要有連結點擊入去
            items.forEachIndexed { index, item ->

                headerRow.addView(
                    createHeaderCell(
                        ctx,
                        item.name.orEmpty(),
                        if (index != 0) item.url else null
                    )
                )

            }
            table.addView(headerRow)

            // Row labels come from the first item only. Other items are matched by position i, and
            // a missing value shows as an empty cell.
            val labels = items.first().value.orEmpty()
            labels.forEachIndexed { i, v ->
                val row = TableRow(ctx)
                applyRowBackground(row, i + 1)

                // 1. 顯示的項目
                row.addView(createLabelCell(ctx, v?.name.orEmpty()))

                // 2. 顯示的數據
                for (item in items) {
                    row.addView(
                        createValueCell(ctx, item.value?.getOrNull(i)?.value.orEmpty())
                    )
                }

                table.addView(row)
            }
        }

        // helper for header‐style cells,有加特別的點擊事件
        fun createHeaderCell(ctx: Context, text: String, url: String? = null): TextView {
            return IconicsTextView(ctx).apply {
                // Padding is in raw pixels, not dp, so its visible size depends on screen density.
                // The same applies to the label and value cells.
                setPadding(24, 24, 50, 24)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setTypeface(typeface, Typeface.BOLD)
                // Header cells are kept to a single line.
                setLines(1)

                if(!url.isNullOrEmpty()){
                    // Linked headers switch color while pressed, so users can see they are
                    // clickable.
                    setTextColor(createColorStateListFromResources(context, R.color.color_acticePressGary ,R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
                    setOnClickListener(SearchClickListener(this@EstateDetailAdapter, url))
                    setIconText(this, "{gmd_arrow_forward_ios}", text) // 加上 Material 箭號符號

                } else{
                    setTextColor(context.getColor(R.color.color_black))
                    setText(text)
                }
            }
        }

        // helper for label cells
        // 先用TextView創出來，再把 layoutParams配置
        fun createLabelCell(ctx: Context, text: String): TextView {
            return TextView(ctx).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT
                )
                setTextColor(context.getColor(R.color.color_DarkGray))
                setText(text)
                setPadding(24, 24, 50, 24)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        }

        // helper for value cells
        fun createValueCell(ctx: Context, text: String): TextView {
            return TextView(ctx).apply {
                layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT
                )
                setTextColor(context.getColor(R.color.color_black))
                // Breaks ranges after the dash: "100 - 200" becomes "100 -" and "200" on two
                // lines.
                setText(text.replace(" - ", " -\n"))
                setPadding(24, 24, 50, 24)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL

            }
        }

        // 處理背景顏色
        fun applyRowBackground(
            row: TableRow,
            index: Int
        ) {
            // Odd indexes get light gray and even indexes get white.
            val bgColor = if (index % 2 == 1) {
                R.color.color_superLightGray // 淺灰
            } else {
                android.R.color.white
            }
            row.setBackgroundColor(ContextCompat.getColor(row.context, bgColor))
        }

        // 配置 CheckBox
        fun populateEstateCheckboxes(items: List<CompareItem>, selectAll: Boolean = false) {
            val ctx = binding.lbEstateList.context
            // Old boxes are dropped so repeated calls do not stack duplicates.
            binding.lbEstateList.removeAllViews()
            items.forEachIndexed { index, item ->
                val checkBox = CheckBox(ctx).apply {
                    text = item.name.orEmpty()
                    textSize = 12f
                    // No check glyph is drawn; the selected state is shown only by the background
                    // that refreshSelection assigns.
                    buttonDrawable = null
                    // 調整 Checkbox的 padding
                    setPadding(
                        dpToPx(6, ctx),   // left
                        dpToPx(4,  ctx),  // top
                        dpToPx(6, ctx),   // right
                        dpToPx(6, ctx))  // bottom

                    // ✅ 預設選取前幾個
                    if(selectAll) {
                        // selectedIndexes records every box in order, checked or not. The checked
                        // state is read back from the views in refreshSelection.
                        isChecked = true
                        selectedIndexes.add(index)
                    } else {
                        // Index 0 is checked by default and hidden below, so it always forms the
                        // first table column and cannot be unchecked from the UI.
                        isChecked = index == 0 || index == 1 || index == 2
                        selectedIndexes.add(index)
                    }
                    // 如果是第 0 筆，隱藏
                    visibility = if (index == 0) View.GONE else View.VISIBLE
                    tag       = index
                }

                // 避免 Checkbox 之間爭搶 parent 空間
                val lp = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 0, dpToPx(6, ctx), dpToPx(6, ctx)) // right + bottom spacing
                }

                binding.lbEstateList.addView(checkBox, lp)

                // Attached after isChecked is set, so the default checks above do not fire
                // onCompareChecked.
                checkBox.setOnCheckedChangeListener{ buttonView, isChecked ->
                    onCompareChecked(this, buttonView, isChecked)
                }
            }
        }

    }

    // 成交紀錄區塊的 ViewHolder
    inner class DealHistorySection(itemView: View) : BaseViewHolder<Detail>(itemView),
        EstateTransDataModelDelegate, EstateDetailActionDataModelDelegate {
        var expanded = false
        lateinit var rootView: View
        var detailInfoPairs: List<DetailInfoTablePairItem>? = null
        lateinit var labelPairs: List<Pair<String, String>>

        lateinit var mapLazy: Lazy<*>

        lateinit var loadingOverlay:  FrameLayout
        lateinit var buttonRow: LinearLayout
        lateinit var detailContainer: LinearLayout
        lateinit var horizontalScroll: HorizontalScrollView
        lateinit var chartLayout: LinearLayout
        lateinit var titleText: TextView
        lateinit var colorDescLayout: LinearLayout
        lateinit var dealHistoryContainer: LinearLayout
        lateinit var areaRow: LinearLayout

        var dealHistoryItems = emptyList<Item>() // 這裡設置為默認空列表

        var columnSpan: Int = 0

        lateinit var sortSpinner : Spinner
        lateinit var blockSpinner : Spinner
        lateinit var detailMoreView: TextView
        lateinit var contentContainer: LinearLayout

        var isChecked:Boolean = true
        lateinit var dealTypeGroup: RadioGroup
        lateinit var dealTermsView: TextView
        var dealTypeIndex: Int = 0
        var currentPage: Int = 0
        var pageIndex: Int = 0
        lateinit var actionModel: Lazy<*>
        lateinit var btnMap: Map<Int, Btn>

        var buyEnabled: Boolean = false
        lateinit var items : List<CategoryItem2>

        lateinit var remark: String

        lateinit var filterLabel: String

        var blockSpinnerPosition = 0

        lateinit var ageText: TextView

        lateinit var areaText: TextView

        lateinit var infoText: TextView

        var hasDetailData = false

        var dealLoading = false

        var dealShown = false

        // 存引用（便於更新）
        var buyTransaction: Transtion? = null
        var leaseTransaction : Transtion? = null
        var rentTransaction : Transtion? = null
        var floorUnit: FloorUnit? = null

        var districtName: String? = null

        var dealTypeVal: Int = 0

        var colorIndex: Int = 0

        var isHighlighted: Boolean = false
    }

}
