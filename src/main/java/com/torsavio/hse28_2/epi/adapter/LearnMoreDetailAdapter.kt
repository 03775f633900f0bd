/*
 * Renders a RecyclerView of typed rows from a list of pairs, where each pair holds a view-type
 * number and the payload for that row. getItemViewType returns the stored number,
 * onCreateViewHolder picks a holder for it, and onBindViewHolder casts the payload to the type
 * that holder expects. The row types are a blank divider, a breadcrumb row, a section title, and a
 * block of titled paragraphs. Tapping a breadcrumb opens its target page inside the fragment's
 * child fragment manager. The adapter is also a navigation-model delegate: when an update arrives,
 * it stores two entry preferences and then opens the page it was given.
 */
package com.torsavio.hse28_2.epi.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.epi.controller.LearnMoreDetailFragment
import app.binding.DetailContentBinding
import app.binding.LearnMoreContentBinding
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import me.DetailContent
import app.search.AppNavigation
import app.search.HeaderNavigationsItem

/**
 * vc supplies the activity and the child fragment manager for navigation, and its isAdded state
 * decides whether a breadcrumb tap does anything.
 */
class LearnMoreDetailAdapter(val vc: LearnMoreDetailFragment) :
    RecyclerView.Adapter<LearnMoreDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate {
    private val logTag = "LearnMoreDetailAdapter"
    private var showDivider = true
    private var pendingViews = mutableListOf<View>()
    private var showTitle: Boolean = true
    private var showHeader = true
    private var showPicture = true
    private var showReminder = true
    private var doubleValues = mutableMapOf<String, Double>()
    private val navigationModel: AppNavigationDataModel by lazy {
        createNavigationModel(vc.requireContext())
    }
    /**
     * Payload types per view type: Separate needs a non-null String, HeaderNavigations a
     * List<HeaderNavigationsItem>, Title a String, and Part a List<DetailContent> or null. A
     * mismatch fails with a cast exception in onBindViewHolder.
     */
    private var items: MutableList<Pair<Int, Any?>> = mutableListOf()
    private var isEnglish =
        AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang

    /**
     * Only four TAG values get their own holder. Any other value, such as PictureSlider or
     * Reminder, logs an error and falls back to a divider holder, so that row's payload must then
     * also be a String.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val context = parent.context
        if (viewType == TAG.Separate.ordinal) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
            return DividerViewHolder(view)
        }else if (viewType == TAG.HeaderNavigations.ordinal) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.detail_header_navigations, parent, false)
            return NavigationViewHolder(view)
        }else if (viewType == TAG.Title.ordinal) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.detail_title, parent, false)
            return TitleViewHolder(view)
        } else if (viewType == TAG.Part.ordinal) {
            val binding = DetailContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PartViewHolder(binding)
        } else {
            Log.e(logTag, "Invalid view type")
            val view: View = LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
            return DividerViewHolder(view)
        }
    }

    /**
     * The list casts are unchecked because of type erasure, so a list of the wrong element type
     * only fails later, when an element is read.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = items[position].second
        if (holder is DividerViewHolder) {
            holder.bind(item as String)
        } else if (holder is NavigationViewHolder) {
            holder.bind(item as List<HeaderNavigationsItem>)
        }else if (holder is TitleViewHolder) {
            holder.bind(item as String)
        }else if (holder is PartViewHolder) {
            holder.bind(item as List<DetailContent>?)
        } else {
            throw IllegalArgumentException()
        }
    }

    /**
     * The adapter keeps a reference to newData rather than a copy. Because the old list is cleared
     * first, passing the list the adapter already holds leaves it with zero rows.
     * notifyDataSetChanged rebinds every visible row.
     */
    fun replaceItems(newData: MutableList<Pair<Int, Any?>>) {
        items.clear()
        items = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The stored first value is returned as-is, so producers must use TAG.x.ordinal values that
     * onCreateViewHolder recognises.
     */
    override fun getItemViewType(position: Int): Int = items[position].first

    /**
     * RecyclerView ignores T; it only records which payload type the subclass binds.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class DividerViewHolder(view: View) : BaseViewHolder<Any>(view) {
        private val rootView: View = view
        /**
         * The payload is ignored; the divider layout is shown unchanged.
         */
        fun bind(item: Any) {}
    }
    enum class FLOORPLAN_TYPE {
        FLOORPLAN,
        CARPARK,
        OVERALL,
        BUILDING
    }
    inner class NavigationViewHolder(view: View) : BaseViewHolder<List<HeaderNavigationsItem>>(view),
        AppNavigationDataModelDelegate {
        private val rootView: View = view
        private var navigationsLayout: FlexboxLayout = view.findViewById(R.id.detail_navigations)
        /**
         * This is a separate model from the adapter's own, and this holder is its delegate.
         * Because its delegate callbacks are empty, updates sent to it have no visible effect.
         */
        private val navigationModel: AppNavigationDataModel by lazy {
            createNavigationModel()
        }
        fun bind(item: List<HeaderNavigationsItem>) {
            // Reading navigationModel here forces its lazy creation on the first bind.
            navigationModel.delegate = this
            // Recycled holders still contain the previous row's views, so they are cleared before
            // rebuilding.
            navigationsLayout.removeAllViews()

            if (item.isNotEmpty()) {
                // For a list of three items the layout gets five views: crumb, ">", crumb, ">",
                // crumb.
                item.forEachIndexed { index, navigation ->
                    val textView = TextView(rootView.context).apply {
                        textSize = 14f
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 1
                        maxWidth = dpToPxInt(context, 200)
                        text = navigation.name
                        gravity = Gravity.CENTER
                        // Inactive items get a colour that changes when pressed. Active items keep
                        // the default colour and get no click listener.
                        if (!navigation.active) {
                            setTextColor(
                                createColorStateListFromResources(
                                    context,
                                    R.color.color_acticePressGary,
                                    R.color.color_acticeNormalBlue,
                                    android.R.attr.state_pressed
                                )
                            )
                            // The first crumb is never clickable, even when it is inactive.
                            if (index != 0) {
                                setOnClickListener {
                                    onNavigationClick(navigation)
                                }
                            }
                        }
                    }
                    navigationsLayout.addView(textView)
                    // A separator is added only between items, never after the last one.
                    if (index < item.size - 1) {
                        val separatorView = TextView(rootView.context).apply {
                            text = ">"
                            gravity = Gravity.CENTER
                            textView.setPadding(0, 5, 0, 5)
                        }
                        navigationsLayout.addView(separatorView)
                    }
                }
            } else {
                // 得唔到 navigation
                navigationsLayout.addView(
                    TextView(rootView.context).apply {
                        setPadding(0, 5, 0, 5)
                        textSize = 14f
                        // INVISIBLE still takes up layout space, so the breadcrumb row keeps one
                        // line of height when the list is empty.
                        visibility = View.INVISIBLE
                        text = context.resources.getString(R.string.property_link_estate)
                        setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_acticePressGary,
                                R.color.color_acticeNormalBlue,
                                android.R.attr.state_pressed
                            )
                        )
                    }
                )
            }
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {

        }

        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {

        }

        private fun onNavigationClick(headerNavigationsItem: HeaderNavigationsItem?) {
            // requireActivity throws if the fragment is not attached when the tap arrives.
            openNavigation(headerNavigationsItem, vc.requireActivity())
        }
        private fun createNavigationModel(): AppNavigationDataModel {
            val context = rootView.context
            return AppNavigationDataModel(context)
        }
        private fun openNavigation(appNavigation: HeaderNavigationsItem?, activity: Activity) {
            // The tap is silently ignored when the item or its appPoiner is null, or when the
            // fragment is no longer added. The isAdded check keeps childFragmentManager from being
            // used on a detached fragment.
            if (appNavigation != null && appNavigation.appPoiner != null && vc.isAdded) {
                val targetNavigation = appNavigation.appPoiner!!
                val container = R.id.schoolnet_detail_fragment_container
                targetNavigation.navigateToPage(container, vc.childFragmentManager, null, activity, null, true)
            }
        }
    }
    inner class TitleViewHolder(view: View) : BaseViewHolder<String>(view) {
        private val rootView: View = view
        private var titleView: TextView = view.findViewById(R.id.section_title)
        private var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)
        fun bind(item: String) {
            titleView.text = item
            // The bottom line is set visible on every bind, so a recycled view never keeps a
            // hidden state.
            bottomLine.visibility = View.VISIBLE
        }
    }
    inner class PartViewHolder(val binding: DetailContentBinding) : BaseViewHolder<List<DetailContent>>(binding.root) {

        fun bind(item: List<DetailContent>?) {
            binding.apply {
                // content is hidden, and then all children of root are removed, so only the
                // entries added below remain.
                content.visibility = View.GONE
                root.removeAllViews()
                // A null or empty list leaves the block with no children.
                item?.forEachIndexed { index, student ->
                    val child = LearnMoreContentBinding.inflate(LayoutInflater.from(root.context), root, false)
                    child.apply {
                        tvLearnMoreTitle.text = student.title
                        // Each literal backslash followed by n becomes a blank line. For example,
                        // the text a\nb as a backslash and n becomes a, an empty line, then b.
                        tvLearnMoreParagraph.text = student.content?.replace("\\n","\n\n")
                    }
                    root.addView(child.root)
                    // A thin line goes between entries only, so three entries get two lines.
                    if (index < item.size - 1) {
                        root.addView(View(root.context).apply {
                            // The height of 2 is raw pixels, not dp.
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
                            setBackgroundColor(root.context.getColor(R.color.color_LineBottomGray))
                        })
                    }
                }
            }
        }
    }
    //Controller
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {

    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        // Both preferences are written even when appNavigation is null, before any navigation
        // happens.
        AppPreferences.putString("appEntry", "estate")

        AppPreferences.putString("appSubEntry", "detail")
        if (appNavigation != null) {
            appNavigation.navigateToPage(
                R.id.fl_learn_more_detail_container, vc.childFragmentManager)
        }
    }
    /**
     * Setting the delegate here routes this model's results to the adapter's didRecieveDataUpdate
     * and didFailWithError.
     */
    private fun createNavigationModel(context: Context): AppNavigationDataModel {
        val model = AppNavigationDataModel(context)
        model.delegate = this
        return model
    }

    /**
     * A row's view type is its ordinal (Part is 5, Separate is 6), so reordering these constants
     * changes the numbers stored in the pairs.
     */
    enum class TAG {
        HeaderNavigations,
        PictureSlider,
        SliderPictureCats,
        Title,
        TitleNNoteDesc,
        Part,
        Separate,
        Reminder
    }
}
