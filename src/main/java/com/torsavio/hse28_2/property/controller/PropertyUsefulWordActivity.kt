/*
 * Lets the user browse word items received in the "wordItemList" intent extra, with a TabLayout
 * whose tabs mark top-level categories, and returns the adapter's selected words to the caller.
 * onCreate reads the extra, then sets up the toolbar, the RecyclerView and the tabs in that order.
 * The adapter needs loadingDialog from the toolbar setup and wordList from the intent. Tabs and
 * list stay in step both ways: picking a tab scrolls the list through scrollToPosition, and
 * user-driven scrolling moves the tab indicator using wordRanges. The recyclerScroll flag decides
 * which direction is active, so programmatic scrolls after a tab tap don't feed back into the
 * tabs.
 */
package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.property.listing.PropertyUsefulWordListAdapter
import com.google.android.material.tabs.TabLayout
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.logScreenView
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.property.adapter.PropertyUsefulWordListAdapterDelegate
import hk.com.squarefoot.app.R

class PropertyUsefulWordActivity : AppCompatActivity() , PropertyUsefulWordListAdapterDelegate{

    var toolBarBack : RelativeLayout? = null
    var loadingDialog: FrameLayout? = null
    var toolBarTitle: TextView? = null
    var toolBarLeft: TextView? = null
    var toolBarRight: TextView? = null
    /**
     * True while the adapter is in edit mode, from a tap on the left toolbar button until a tap on
     * the confirm button.
     */
    var selectMode: Boolean = false

    /**
     * Set only by a user touch (ACTION_DOWN or itemOnTouch) and cleared by tab selection and
     * updateWordList; onScrolled moves the tab indicator only while it is true.
     */
    var recyclerScroll: Boolean = false
    var lastScrollPosition: Int = 0

    /**
     * Second step of a jump to an off-screen row: scrollToPosition sets it, and the next scroll
     * callback clears it and repeats the jump to pendingPosition.
     */
    var pendingScroll: Boolean = false
    var pendingPosition: Int = 0

    var layoutManager: LinearLayoutManager? = null

    var tabLayout: TabLayout? = null
    var recyclerView: RecyclerView? = null

    var wordList: WordItemList? = null
    val logTag: String = "PropertyUsefulWordActivity"

    /**
     * List index and item of each tab header, in tab order; the tab handlers search it by wordsId.
     */
    val indexedWords = mutableListOf<Pair<Int, WordItem>>()
    /**
     * Range of list indexes per tab, start inclusive and end exclusive, stored at the same index
     * as its tab.
     */
    val wordRanges = mutableListOf<Pair<Pair<Int,Int>, WordItem>>()

    private fun initToolBar() {
        loadingDialog = findViewById<FrameLayout>(R.id.fl_loading_dialog)
        toolBarLeft = findViewById<TextView>(R.id.tv_tool_bar_left)
        toolBarRight = findViewById<TextView>(R.id.tv_tool_bar_right)
        toolBarBack = findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        toolBarTitle = findViewById<TextView>(R.id.tv_tool_bar_title)
        toolBarTitle?.text = getString(R.string.property_form_useful_word)

        toolBarLeft?.setTextColor(createColorStateListFromResources(this, R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
        toolBarRight?.setTextColor(createColorStateListFromResources(this, R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))

        // Back arrow and right button both return RESULT_OK; the selected words are added to the
        // incoming intent only when the adapter is present, otherwise the intent goes back
        // unchanged.
        toolBarBack?.setOnClickListener {
            (recyclerView?.adapter as PropertyUsefulWordListAdapter?)?.let { adapter ->
                intent.putExtra("selectedWord", WordItemList(adapter.getSelectedWords()))
            }
            setResult(RESULT_OK, intent)
            finish()
        }

        val rightClickListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                (recyclerView?.adapter as PropertyUsefulWordListAdapter?)?.let { adapter ->
                    intent.putExtra("selectedWord", WordItemList(adapter.getSelectedWords()))
                }
                setResult(RESULT_OK, intent)
                finish() // 关闭当前 Activity
            }
        }

        toolBarRight?.setOnClickListener(rightClickListener)

        // Leaves edit mode and gives the right button back its returning listener, undoing what
        // the left button's listener set.
        val submitListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                selectMode = false
                (recyclerView?.adapter as PropertyUsefulWordListAdapter?)?.editMode = selectMode
                // 提交时的逻辑
                toolBarRight?.text = getString(R.string.common_submit)
                toolBarRight?.setOnClickListener(rightClickListener)
                toolBarLeft?.visibility = View.VISIBLE
            }
        }

        // 初始给左侧加监听器
        toolBarLeft?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Entering edit mode turns the right button into a confirm button that runs
                // submitListener, so a tap on it leaves edit mode instead of returning a result.
                selectMode = true
                (recyclerView?.adapter as PropertyUsefulWordListAdapter?)?.editMode = selectMode
                toolBarLeft?.visibility = View.GONE
                toolBarRight?.text = getString(R.string.common_confirm)
                toolBarRight?.setOnClickListener(submitListener)
                layoutManager?.let { recycler ->
                    // 列表滑到顶部
                    recyclerView?.let { view ->
                        scrollToPosition(recycler, view, 0)
                    }
                }
            }
        })

    }

    @SuppressLint("ClickableViewAccessibility")
    fun initRecyclerView() {
        recyclerView = findViewById(R.id.rv_useful_word)
        layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.setHasFixedSize(true)

        // toMutableList hands the adapter a new list, so the adapter's header insertion does not
        // change wordList itself.
        val adapter = PropertyUsefulWordListAdapter(this, loadingDialog, supportFragmentManager).apply {
            wordList?.let { prependHeaderAndSubmit(it.wordItemList.toMutableList()) }
            listDelegate = this@PropertyUsefulWordActivity
        }
        recyclerView?.adapter = adapter
        recyclerView?.itemAnimator = null
        // Returning false leaves the touch to the RecyclerView; the listener only records that the
        // coming scroll is driven by the user.
        recyclerView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                recyclerScroll = true
            }
            false
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Completes a deferred jump when the first jump changes the scroll state; the flag
                // is cleared before the call so the repeat queues itself again only if the row is
                // still below the visible range.
                if (pendingScroll) {
                    pendingScroll = false
                    scrollToPosition(layoutManager!!, this@PropertyUsefulWordActivity.recyclerView!!, pendingPosition)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An instant jump reports no state change, only a layout pass, so the second
                // half of an off-screen jump also runs from here.
                if (pendingScroll) {
                    pendingScroll = false
                    // post runs the repeat after the current layout pass, when the first and last
                    // visible positions already reflect the jump.
                    recyclerView.post {
                        scrollToPosition(layoutManager!!, recyclerView, pendingPosition)
                    }
                }
                Log.i(logTag, "addOnScrollListener isRecyclerScroll :${recyclerScroll}")
                if (recyclerScroll) {
                    // Tab i is marked when the first visible row falls in range i; e.g. ranges
                    // (0,3),(3,7),(7,10) and first visible row 5 select tab 1. Without a layout
                    // manager position 0 is used.
                    val totalPosition = layoutManager?.let { it.findFirstVisibleItemPosition() } ?: 0
                    wordRanges.forEachIndexed { index, range ->
                        if (range.first.second > totalPosition && totalPosition >= range.first.first && lastScrollPosition != index) {
                            tabLayout?.let {
                                it.setScrollPosition(index, 0f, true)
                            }
                            lastScrollPosition = index
                        }
                    }
                    // lastScrollPosition holds the tab index last shown, so it is compared with a tab index.
                }
            }
        })
    }

    /**
     * Brings the row at position to the top of the list, in one or two steps. Example: with rows 0
     * to 5 visible and position 12, scrollToPosition only brings 12 to the bottom edge, so the
     * jump is marked pending; the scroll listener calls again, 12 is now visible, and
     * scrollToPositionWithOffset puts it at the top.
     */
    fun scrollToPosition(layoutManager: LinearLayoutManager, recyclerView: RecyclerView, position: Int) {
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        // Scrolling up with scrollToPosition already places the row at the top edge, so one step
        // is enough.
        if (position <= firstVisible) {
            recyclerView.scrollToPosition(position)
        } else if (position <= lastVisible) {
            val lm = recyclerView.layoutManager as LinearLayoutManager
            lm.scrollToPositionWithOffset(position, 0)
        } else {
            recyclerView.scrollToPosition(position)
            pendingPosition = position
            pendingScroll = true
        }
    }


    /**
     * Rebuilds tabs and ranges from scratch, so it can run again after updateWordList. Each call
     * replaces the tab listener on the same TabLayout.
     */
    fun initTabs() {
        tabLayout = findViewById(R.id.tl_title_nav)
        indexedWords.clear()
        wordRanges.clear()
        tabLayout?.removeAllTabs()
        // Index of the previous header, where the section being closed starts.
        var previousIndex = 0
        wordList?.wordItemList?.forEachIndexed { index, wordItem ->
            if (wordItem.wordsFatherCat == "0" && wordItem.haveChildren) {
                tabLayout?.let {
                    it.addTab(tabLayout
                        ?.newTab()
                        ?.setText(wordItem.name)
                        ?.setTag(wordItem.wordsId)!!)
                }
                // Each pair is stored when the next header is met, so it spans the previous
                // header's section; the first pair, (0, first header index), belongs to no tab.
                wordRanges.add(Pair(Pair(previousIndex, index), wordItem))
                indexedWords.add(Pair(index, wordItem))
                previousIndex = index
            }
        }

        // Closes the last section at the list size and drops the leading pair. Example: headers at
        // 0, 3 and 7 in a list of 10 give (0,0),(0,3),(3,7) in the loop, then (7,10) is added and
        // (0,0) removed, leaving (0,3),(3,7),(7,10) for tabs 0 to 2. With items but no header, the
        // one added pair is removed and wordRanges stays empty.
        wordList?.wordItemList?.let {
            it.lastOrNull()?.let { lastItem ->
                wordRanges.add(Pair(Pair(previousIndex, wordList?.wordItemList?.size ?: 0), lastItem))
                wordRanges.removeAt(0)
            }
        }
        tabLayout?.clearOnTabSelectedListeners()
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Records the tab so onScrolled does not mark it again, and clears recyclerScroll
                // so the scroll below doesn't move the indicator.
                lastScrollPosition = tab.position
                if (indexedWords.size > 0) {
                    recyclerScroll = false
                    val resultId = tab.tag.toString()
                    val wordItem = indexedWords.firstOrNull { it.second.wordsId == resultId }?.second
                    // The fallback 0 applies only when wordList is null.
                    val srcIndex = wordList?.wordItemList?.indexOf(wordItem) ?: 0
                    layoutManager?.let { recycler ->
                        recyclerView?.let { view ->
                            scrollToPosition(recycler, view, srcIndex)
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Selecting the current tab again scrolls back to its header, the same way as
            // onTabSelected.
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (indexedWords.size > 0) {
                    recyclerScroll = false
                    val resultId = tab.tag.toString()
                    val wordItem = indexedWords.firstOrNull { it.second.wordsId == resultId }?.second
                    val srcIndex = wordList?.wordItemList?.indexOf(wordItem) ?: 0
                    layoutManager?.let { recycler ->
                        recyclerView?.let { view ->
                            scrollToPosition(recycler, view, srcIndex)
                        }
                    }
                }
            }
        })
    }

    /**
     * Called through the adapter delegate; the list is replaced only if one was received, then
     * tabs and ranges are rebuilt. recyclerScroll stays false until the user touches the list
     * again.
     */
    override fun updateWordList(wordItemList: MutableList<WordItem>) {
        recyclerScroll = false
        wordList?.wordItemList = wordItemList
        initTabs()
    }


    /**
     * The adapter reports a touch on an item; this marks the following scrolls as user-driven,
     * like the ACTION_DOWN listener.
     */
    override fun itemOnTouch() {
        Log.i(logTag, "isRecyclerScroll :${recyclerScroll}")
        recyclerScroll = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Language is applied before super here and in onResume, and after setContentView in
        // onCreate.
        setAppLanguage(this, DefaultsKeys().appLang)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_useful_word)
        setAppLanguage(this, DefaultsKeys().appLang)
        logScreenView(this, logTag)
        // System back finishes without calling setResult, so the caller receives no selected words
        // this way.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        // API 33 and newer use the typed getParcelableExtra; older versions use the untyped form.
        wordList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("wordItemList", WordItemList::class.java)
        } else {
            intent.getParcelableExtra<WordItemList>("wordItemList")
        }

        Log.i(logTag, "usefulWord size :${wordList?.wordItemList?.size}")
        initToolBar()
        initRecyclerView()
        initTabs()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        setAppLanguage(this, DefaultsKeys().appLang)
        super.onResume()
    }

}
