/*
 * Drives a RecyclerView of useful words grouped under categories, with a header row fixed at
 * position 0, category title rows and word rows. The adapter makes itself the delegate of its data
 * model at construction and of every form fragment it opens. Add and edit actions open a form
 * fragment and delete actions open a confirm dialog. Requests go out through dataModel.submitForm
 * while loadingDialog is shown. A word tree passed to didRequestAdd is flattened, given a header
 * placeholder, diffed into words and handed to listDelegate. editMode decides which controls each
 * holder shows; outside it, tapping a word flips its isChecked flag, which getSelectedWords reads.
 */
package app.property.listing

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.search.AppNavigation
import app.wordbank.model.UsefulWords
import app.wordbank.model.Word

import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrInvisible
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.adapter.PropertyUsefulWordListAdapterDelegate
import com.torsavio.hse28_2.property.controller.PropertyFormAddUsefulWordController
import com.torsavio.hse28_2.property.controller.PropertyFormAddUsefulWordControllerDelegate
import com.torsavio.hse28_2.property.controller.WordItem
import com.torsavio.hse28_2.property.controller.WordItemList
import com.torsavio.hse28_2.property.model.PropertyUsefulWordDataModel
import com.torsavio.hse28_2.property.model.PropertyUsefulWordDataModelDelegate

import hk.com.squarefoot.app.R

/**
 * loadingDialog is a nullable overlay made visible when a request starts and set to GONE in
 * didRequestAdd or when a delete is cancelled; when it is null those toggles do nothing.
 * fragmentManager hosts the form fragments opened by openPropertyForm.
 */
class PropertyUsefulWordListAdapter(
    val context: Context,
    val loadingDialog: FrameLayout?,
    val fragmentManager: FragmentManager
):RecyclerView.Adapter<PropertyUsefulWordListAdapter.BaseViewHolder<*>>(), PropertyUsefulWordDataModelDelegate,
    PropertyFormAddUsefulWordControllerDelegate {

    var listDelegate : PropertyUsefulWordListAdapterDelegate? = null
    /**
     * Every holder reads editMode inside bind, so the setter rebinds all rows at once; a change
     * would not show on rows already on screen without notifyDataSetChanged.
     */
    var editMode = false
        set(value){
            field = value
            notifyDataSetChanged()
        }
    private val logTag = "PropertyUsefulWordActivity"
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; the header kind
     * is forced for position 0 whatever the item there holds.
     */
    private val titleViewType = 0
    private val wordViewType = 1
    private val headerViewType = 2
    /**
     * Although lazy, the init block reads dataModel, so the model is built during construction.
     */
    private val dataModel by lazy {
        PropertyUsefulWordDataModel(context)
    }

    /**
     * Before the first prependHeaderAndSubmit this is empty; afterwards index 0 is always the
     * header placeholder and the rest is the flattened category/word list.
     */
    private var words: MutableList<WordItem> = mutableListOf()

    init {
        dataModel.delegate = this
    }

    /**
     * Each of the three known actions sends the same four fields (action tag, wordsId, chi, eng)
     * with its matching ACTION value; e.g. an Edit of id "12" sends [("action", Edit.tag),
     * ("wordsId", "12"), ("chi", …), ("eng", …)]. An action string matching none of them sends
     * nothing and leaves the loading overlay as it was.
     */
    override fun didAddUsefulWord(action: String, wordsId: String, chi: String, eng: String) {
        if (action == PropertyUsefulWordDataModel.ACTION.AddWord.tag) {
            loadingDialog?.visibility = View.VISIBLE
            val params: MutableList<Pair<String, String>> = mutableListOf()
            params.add(Pair("action", PropertyUsefulWordDataModel.ACTION.AddWord.tag))
            params.add(Pair("wordsId", wordsId))
            params.add(Pair("chi", chi))
            params.add(Pair("eng", eng))
            dataModel.submitForm(PropertyUsefulWordDataModel.ACTION.AddWord, params)

        } else if (action == PropertyUsefulWordDataModel.ACTION.AddCat.tag) {
            loadingDialog?.visibility = View.VISIBLE
            val params: MutableList<Pair<String, String>> = mutableListOf()
            params.add(Pair("action", PropertyUsefulWordDataModel.ACTION.AddCat.tag))
            params.add(Pair("wordsId", wordsId))
            params.add(Pair("chi", chi))
            params.add(Pair("eng", eng))
            dataModel.submitForm(PropertyUsefulWordDataModel.ACTION.AddCat, params)

        } else if (action == PropertyUsefulWordDataModel.ACTION.Edit.tag) {
            loadingDialog?.visibility = View.VISIBLE
            val params: MutableList<Pair<String, String>> = mutableListOf()
            params.add(Pair("action", PropertyUsefulWordDataModel.ACTION.Edit.tag))
            params.add(Pair("wordsId", wordsId))
            params.add(Pair("chi", chi))
            params.add(Pair("eng", eng))
            dataModel.submitForm(PropertyUsefulWordDataModel.ACTION.Edit, params)
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {

    }

    /**
     * A null usefulWord or null words skips the rebuild, but the loading overlay is hidden in
     * every case.
     */
    override fun didRequestAdd(usefulWord: UsefulWords?) {
        usefulWord?.words?.let {
            val wordList = buildWordList(it).wordItemList.toMutableList()
            // prependHeaderAndSubmit inserts the header into wordList itself, so listDelegate
            // receives the list with the header at index 0, not the bare word list.
            prependHeaderAndSubmit(wordList)
            listDelegate?.updateWordList(wordList)
        }
        loadingDialog?.visibility = View.GONE
    }

    /**
     * The form gets the clicked row's wordsId, wordsChi and wordsEng together with a type string:
     * "" for adding a word, "cat" for category actions, "word" for editing a word.
     */
    private fun openPropertyForm(action: String, type: String, item: WordItem) {
        val formController = PropertyFormAddUsefulWordController.newInstance(
            action,
            item.wordsId,
            item.wordsChi,
            item.wordsEng,
            type
        )
        // Setting the adapter as the form's delegate routes the form's callbacks back to this
        // adapter.
        formController.setDelegate(this@PropertyUsefulWordListAdapter)
        showFragment(R.id.fragment_container, formController, fragmentManager, null)
    }

    /**
     * A copy of the adapter's list without index 0 (the header); the adapter's own list is left
     * whole.
     */
    fun getWordsWithoutHeader(): MutableList<WordItem> = words.drop(1).toMutableList()

    /** The words ticked in the list (the header row at 0 left out). */
    fun getSelectedWords(): List<WordItem> = words.drop(1).filter { it.isChecked }

    /**
     * Common base so onBindViewHolder can call bind on any row kind through BaseViewHolder<*>;
     * bind always takes a WordItem.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: WordItem)
    }

    /**
     * The count includes the header row at index 0.
     */
    override fun getItemCount() = words.size

    /**
     * Example for words [header, category with wordsIsCat "1", word with wordsIsCat "0"]: the
     * types are header (2), title (0), word (1). Any wordsIsCat other than "1" counts as a word
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType = 0
        if (position == 0) {
            viewType =  headerViewType
        } else {
            viewType = try {
                if (words[position].wordsIsCat == "1")
                    titleViewType
                else
                    wordViewType
            } catch (exception: Exception) {
                Log.e(logTag, "pos:$position")
            }
        }
        return viewType
    }

    /**
     * Row for a category. It collapses when it has no children outside edit mode, and shows add,
     * edit and delete controls when in edit mode.
     */
    inner class TitleViewHolder(view: View) :
        BaseViewHolder<Word>(view) {

        private var rootView = view

        private var titleText = view.findViewById<TextView>(R.id.tv_title)
        private var addButton = view.findViewById<TextView>(R.id.tv_add)
        private var editButton = view.findViewById<TextView>(R.id.tv_edit)
        private var gapView = view.findViewById<View>(R.id.v_gap)
        private var deleteIcon = view.findViewById<ImageView>(R.id.iv_delete)
        private var modifyLayout = view.findViewById<LinearLayout>(R.id.ll_modfiy)

        /**
         * 獨立函數處理加句點擊
         */
        private fun onAddWordClick(adapter: PropertyUsefulWordListAdapter, item: WordItem, view: View) {
            // The category row itself is handed to the form, so the form starts from the
            // category's id and texts.
            adapter.openPropertyForm(PropertyUsefulWordDataModel.ACTION.AddWord.tag, "", item)
        }

        /**
         * 獨立函數處理刪除按鈕點擊
         */
        private fun onDeleteClick(adapter: PropertyUsefulWordListAdapter, item: WordItem, view: View) {
            // setCancelable(false) means the dialog closes only through its confirm or cancel
            // button, so one of the two handlers below always runs.
            androidx.appcompat.app.AlertDialog.Builder(view.context)
                .setMessage("${view.context.getString(R.string.common_confirm)} ${view.context.getString(R.string.common_delete)}?")
                .setPositiveButton(view.context?.getString(R.string.common_confirm)) { di: DialogInterface, i: Int ->
                    onConfirmDelete(adapter, item, di, i)
                }
                .setNegativeButton(view.context?.getString(R.string.common_cancel)) { di: DialogInterface, i: Int ->
                    onCancelDelete(adapter, di, i)
                }
                .setCancelable(false)
                .create()
                .show()
        }

        /**
         * 獨立函數處理確認刪除
         */
        private fun onConfirmDelete(adapter: PropertyUsefulWordListAdapter, item: WordItem, dialog: DialogInterface, which: Int) {
            // Nothing here hides the overlay again; it stays until didRequestAdd runs. Only the id
            // and chi are sent for a delete, with no eng.
            adapter.loadingDialog?.visibility = View.VISIBLE
            val params: MutableList<Pair<String, String>> = mutableListOf()
            params.add(Pair("action", PropertyUsefulWordDataModel.ACTION.Delete.tag))
            params.add(Pair("wordsId", item.wordsId))
            params.add(Pair("chi", item.wordsChi))
            adapter.dataModel.submitForm(PropertyUsefulWordDataModel.ACTION.Delete, params)
        }

        /**
         * 獨立函數處理取消刪除
         */
        private fun onCancelDelete(adapter: PropertyUsefulWordListAdapter, dialog: DialogInterface, which: Int) {
            // No request is sent; the overlay is hidden only in case it was showing.
            adapter.loadingDialog?.visibility = View.GONE
        }

        /**
         * 獨立函數處理編輯按鈕點擊
         */
        private fun onEditCatClick(adapter: PropertyUsefulWordListAdapter, item: WordItem, view: View) {
            adapter.openPropertyForm(PropertyUsefulWordDataModel.ACTION.Edit.tag, "cat", item)
        }


        /**
         * Layout params and visibility are set on both branches because holders are recycled. A
         * row left collapsed by one item would otherwise stay collapsed for the next. A category
         * with no children gets zero height outside edit mode but stays visible in edit mode, so
         * words can still be added to it.
         */
        override fun bind(item: WordItem) {
            if (!item.haveChildren && !editMode) {
                rootView.layoutParams =
                    LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        0
                    )
                rootView.visibility = View.GONE
            }
            else {
                rootView.layoutParams =
                    LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                rootView.visibility = View.VISIBLE
                titleText.text = item.name
                if (editMode) {
                    modifyLayout.visibility = View.VISIBLE
                    addButton.visibility = View.VISIBLE

                    // Each button gets a color state list with one color resource for the pressed
                    // state and the other color for its other states.
                    editButton.setTextColor(createColorStateListFromResources(rootView.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
                    addButton.setTextColor(createColorStateListFromResources(rootView.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))

                    //逐一加入事件
                    addButton.setOnClickListener { view -> onAddWordClick(this@PropertyUsefulWordListAdapter, item, view) }
                    // When wordsUserid is "0" only the add button is offered; delete and edit are
                    // hidden and the gap view takes their place.
                    val showCat = item.wordsUserid != "0"

                    if (showCat) {
                        deleteIcon.visibility = View.VISIBLE
                        gapView.visibility = View.GONE
                        // Listeners are set again on every bind so that they capture the item now
                        // bound, not one from an earlier binding of this recycled holder.
                        deleteIcon.setOnClickListener { view -> onDeleteClick(this@PropertyUsefulWordListAdapter, item, view) }
                        editButton.visibility = View.VISIBLE
                        editButton.setOnClickListener { view -> onEditCatClick(this@PropertyUsefulWordListAdapter, item, view) }
                    } else {
                        // The delete and edit listeners are not cleared here; the hidden views
                        // cannot be tapped.
                        gapView.visibility = View.VISIBLE
                        deleteIcon.visibility = View.GONE
                        editButton.visibility = View.GONE
                    }
                }
                else {
                    gapView.visibility = View.VISIBLE
                    modifyLayout.visibility = View.GONE
                    addButton.visibility = View.GONE
                    deleteIcon.visibility = View.GONE
                    editButton.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Header row bound to the placeholder item at index 0; it takes space only in edit mode and
     * offers adding a category.
     */
    inner class HeaderViewHolder(view: View) :
        BaseViewHolder<Word>(view) {

        private var rootView = view
        var addCatButton = view.findViewById<TextView>(R.id.tv_add_cat)

        /**
         * 獨立函數處理加分類點擊
         */
        private fun onAddCatClick(adapter: PropertyUsefulWordListAdapter, item: WordItem, view: View) {
            // The item passed is the header placeholder built in prependHeaderAndSubmit, so the
            // form receives its fields rather than those of a real category.
            adapter.openPropertyForm(PropertyUsefulWordDataModel.ACTION.AddCat.tag, "cat", item)

        }

        override fun bind(item: WordItem) {
            if (editMode) {
                rootView.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                rootView.visibility = View.VISIBLE
                //逐一加入事件
                addCatButton.setOnClickListener { view -> onAddCatClick(this@PropertyUsefulWordListAdapter, item, view) }
            }
            else {
                rootView.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                    )
                rootView.visibility = View.GONE
            }
        }
    }

    /**
     * Row for a single word. Editing and deleting are offered only for words whose wordsUserid is
     * not "0". Outside edit mode every word toggles its selection when tapped.
     */
    inner class WordViewHolder(view: View) :
        BaseViewHolder<Word>(view) {

        private var rootView = view
        var contentText: TextView = view.findViewById(R.id.tv_content)
        var checkedIcon: ImageView = view.findViewById(R.id.img_checked)
        var editIcon: ImageView = view.findViewById(R.id.img_edit)
        var deleteIcon: ImageView = view.findViewById(R.id.iv_delete)
        var underlineView: View = view.findViewById(R.id.v_under_line)

        /**
         * 獨立函數處理刪除按鈕點擊
         */
        private fun onDeleteWordClick(adapter: PropertyUsefulWordListAdapter, item: WordItem, view: View) {
            androidx.appcompat.app.AlertDialog.Builder(view.context)
                .setMessage("${view.context.getString(R.string.common_confirm)} ${view.context.getString(R.string.common_delete)}?")
                .setPositiveButton(view.context?.getString(R.string.common_confirm)) { di: DialogInterface, i: Int ->
                    onConfirmWordDelete(adapter, item, di, i)
                }
                .setNegativeButton(view.context?.getString(R.string.common_cancel)) { di: DialogInterface, i: Int ->
                    onCancelWordDelete(adapter, di, i)
                }
                .setCancelable(false)
                .create()
                .show()
        }

        /**
         * 獨立函數處理確認刪除
         */
        private fun onConfirmWordDelete(adapter: PropertyUsefulWordListAdapter, item: WordItem, dialog: DialogInterface, which: Int) {
            adapter.loadingDialog?.visibility = View.VISIBLE
            val params: MutableList<Pair<String, String>> = mutableListOf()
            params.add(Pair("action", PropertyUsefulWordDataModel.ACTION.Delete.tag))
            params.add(Pair("wordsId", item.wordsId))
            params.add(Pair("chi", item.wordsChi))
            adapter.dataModel.submitForm(PropertyUsefulWordDataModel.ACTION.Delete, params)
        }

        /**
         * 獨立函數處理取消刪除
         */
        private fun onCancelWordDelete(adapter: PropertyUsefulWordListAdapter, dialog: DialogInterface, which: Int) {
            adapter.loadingDialog?.visibility = View.GONE
        }

        /**
         * 獨立函數處理編輯按鈕點擊
         */
        private fun onEditWordClick(adapter: PropertyUsefulWordListAdapter, item: WordItem, view: View) {
            adapter.openPropertyForm(PropertyUsefulWordDataModel.ACTION.Edit.tag, "word", item)
        }

        /**
         * 獨立函數處理非編輯模式下自訂字句的內容點擊（toggle選取）
         */
        private fun onItemToggle(item: WordItem, holder: WordViewHolder, view: View) {
            // Flips the flag on the WordItem held in words itself, so getSelectedWords sees the
            // change. Only the check icon is updated and no notify call is made.
            item.isChecked = !item.isChecked
            holder.checkedIcon.visibility = booleanToVisibleOrGone(item.isChecked)
        }

        /**
         * 獨立函數處理非編輯模式下的內容點擊（toggle選取）
         */
        private fun onItemToggleEmpty(item: WordItem, holder: WordViewHolder, view: View) {
            item.isChecked = !item.isChecked
            holder.checkedIcon.visibility = booleanToVisibleOrGone(item.isChecked)
        }

        /**
         * 處理觸控事件，按下時通知 delegate
         */
        private fun onItemTouch(adapter: PropertyUsefulWordListAdapter, view: View, event: MotionEvent): Boolean {
            // Only the press itself is reported to listDelegate; moves and releases are ignored.
            if (event.action == MotionEvent.ACTION_DOWN) {
                adapter.listDelegate?.itemOnTouch()
            }
            // Returning false leaves the touch unconsumed, so the row's click listener still
            // fires.
            return false
        }


        @SuppressLint("ClickableViewAccessibility")
        override fun bind(item: WordItem) {
            contentText.text = item.name

            // Words whose wordsUserid is not "0" get edit and delete in edit mode and a selection
            // toggle otherwise.
            if (item.wordsUserid!="0") {

                if (editMode) {
                    // Inside this branch editMode is true, so both icons become VISIBLE.
                    editIcon.visibility = booleanToVisibleOrInvisible(editMode)
                    deleteIcon.visibility = booleanToVisibleOrInvisible(editMode)
                    deleteIcon.setOnClickListener { view -> onDeleteWordClick(this@PropertyUsefulWordListAdapter, item, view) }
                    // In edit mode a tap opens the edit form instead of toggling the selection.
                    rootView.setOnClickListener { view -> onEditWordClick(this@PropertyUsefulWordListAdapter, item, view) }
                }
                else {
                    deleteIcon.visibility = View.INVISIBLE
                    editIcon.visibility = View.GONE
                    checkedIcon.visibility = booleanToVisibleOrGone(item.isChecked)
                    rootView.setOnClickListener { view -> onItemToggle(item, this, view) }
                }
            }
            else {
                if (editMode) {
                    checkedIcon.visibility = View.GONE
                    // Clearing the listener stops a recycled holder from keeping a toggle or edit
                    // action from its last item.
                    rootView.setOnClickListener(null)
                }
                else {
                    checkedIcon.visibility = booleanToVisibleOrGone(item.isChecked)
                    rootView.setOnClickListener { view -> onItemToggleEmpty(item, this, view) }
                }
                editIcon.visibility = View.GONE
                deleteIcon.visibility = View.INVISIBLE
            }

            // The flag comes from buildWordList: for the children of one category, every child but
            // the last is underlined.
            underlineView.visibility = booleanToVisibleOrGone(item.viewUnberLine)

            // Set again on every bind, alongside the click listener, so both events are handled
            // for the same row.
            rootView.setOnTouchListener { view, motionEvent ->
                onItemTouch(this@PropertyUsefulWordListAdapter, view, motionEvent)
            }
        }

    }

    /**
     * 計算新舊列表差異並更新到此 adapter
     */
    fun dispatchDiff(
        oldList: List<WordItem>,
        newList: List<WordItem>
    ) {
        // The diff is computed on the calling thread. Rows are matched by wordsId and compared
        // with equals, as defined by DiffCallback.
        val result = DiffUtil.calculateDiff(
            DiffCallback(
                oldList,
                newList
            )
        )
        // Any exception from dispatching is logged and dropped. By this point words already holds
        // the new list.
        try {
            result.dispatchUpdatesTo(this)
        } catch (exception: Exception) {
            Log.i(logTag, "dispatchUpdatesTo error}")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // The view type was chosen from this same index, so position 0 always binds the header
        // placeholder.
        holder.bind(words[position])
    }

    /**
     * getOldListSize returns the old list size and getNewListSize the new one.
     */
    class DiffCallback(
        private val oldList: List<WordItem>,
        private val newList: List<WordItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        // whole items are equal
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        // same word id
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // The old and new header placeholders have the same wordsId, so the header is matched
            // as the same row. Example: old [header, A(id 5)] and new [header, B(id 7), A(id 5)]
            // yields one insertion at position 1.
            return oldList[oldItemPosition].wordsId == newList[newItemPosition].wordsId
        }
    }

    /**
     * Each row kind inflates its own layout without attaching it to the parent; RecyclerView
     * attaches it. A view type other than the three known ones throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val context = parent.context
        return when (viewType) {
            titleViewType -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.useful_word_title, parent, false)
                TitleViewHolder(
                    view
                )
            }
            wordViewType -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.useful_word_content, parent, false)
                WordViewHolder(
                    view
                )
            }
            headerViewType -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.useful_word_header, parent, false)
                HeaderViewHolder(
                    view
                )
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * The header is inserted into the caller's list in place, so the caller's list also gains the
     * header at index 0. words then gets its own copy of that list.
     */
    fun prependHeaderAndSubmit(items: MutableList<WordItem>) {
        items.add(
            0,
            WordItem(
                "header",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
        )
        // The old contents are copied before words is replaced because the diff must compare the
        // previous rows with the new ones.
        val oldWords =  words.toMutableList()
        words = items.toMutableList()
        dispatchDiff(oldWords, words)
    }

    /**
     * Flattens a two-level tree into rows: each top-level entry is followed directly by its
     * children. Only top-level entries record whether they have children, and the children of
     * children are not added. Example: P with children [c1, c2] gives [P (haveChildren true), c1
     * (underline), c2 (no underline)].
     */
    private fun buildWordList(words: List<Word>): WordItemList {
        var wordList : MutableList<WordItem> = mutableListOf()
        words.let {
            it.forEach { word ->
                wordList.add(
                    WordItem(
                        word.name,
                        word.wordsCatLimit,
                        word.wordsChi,
                        word.wordsEng,
                        word.wordsFatherCat,
                        word.wordsId,
                        word.wordsIsCat,
                        word.wordsUserid,
                        word.children.count() > 0
                    )


                )
                word.children.forEachIndexed { index, wordChild ->
                    wordList.add(
                        WordItem(
                            wordChild.name,
                            wordChild.wordsCatLimit,
                            wordChild.wordsChi,
                            wordChild.wordsEng,
                            wordChild.wordsFatherCat,
                            wordChild.wordsId,
                            wordChild.wordsIsCat,
                            wordChild.wordsUserid,
                            // every child except the last one shows an underline
                            viewUnberLine = word.children.count() > index + 1
                        )
                    )
                }
            }
        }
        // The result holds no header; callers such as didRequestAdd add it through
        // prependHeaderAndSubmit.
        return WordItemList(wordList)
    }
}
