package com.torsavio.hse28_2.estate.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.binding.FloorplanCardsSliderBinding
import app.card.Card
import app.card.InnovationMobileCardSlider
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.r0_2
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
  AppNavigationDataModelDelegate, PictureGalleryViewControllerDelegate 

{

  open var isLoading: Boolean = true
  open var isEmpty: Boolean = true
  open var lastUpdateTime : Long = 0

  open var priceValues: Map<String, Double> = emptyMap()

    open var keyword: String? = null
    open var detail: Detail? = null

    open var addressText : String? = null
    open var addressText2 : String? = null
    open var carousel: CarouselView? =null

    open var hasChart: Boolean = false
    open var pageIndex: Int = 0
    open var pageIndex2: Int = 0
    open var selectedPosition: Int = 0
    open var scrollPosition: Int? = null
    open var isExpanded: Boolean = false
    open var isRefreshing: Boolean = false
    open var isUpdated: Boolean = false


    var onRefresh : (() -> Unit)? = null


    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class DetailViewHolder(
      val binding: FloorplanCardsSliderBinding,
      val stateSpinner: Spinner,
      val blockSpinner: Spinner
    ) : BaseViewHolder<Detail>(binding.root),
      ImgeSliderViewControllerDelegate
    {

        open var selectedState: String = ""
        open var selectedBlock: String = ""
        open var isStateInitialized: Boolean = false
        open var isBlockInitialized: Boolean = false
        open val blockItems = arrayListOf<String>()

        open var cardSlider : InnovationMobileCardSlider? = null
        open var carousel: CarouselView? = null
        open val stateLabels : List<String> = listOf("Select")
        open val blockLabels : List<String> = listOf("Select")

        open fun bindDetail(item: Detail) {
            // A true "FLOORPLAN" entry in area makes this bind skip the floorplan section, and a
            // missing entry counts as false. The entry is only set after the section is built,
            // which happens only when the slider has cards.
            var loadFromAssets = area["FLOORPLAN"] ?: false

             cardSlider  = item.detailFloorplanCardsSlider

            Log.i(logTag(), "cards:detailFloorplanCardsSlider:" + item.detailFloorplanCardsSlider?.cards?.size)
            binding.galleryText.visibility = booleanToVisibleOrGone(item.detailFloorplanCardsSlider?.cards?.size?:0 > 0 )

            if(!loadFromAssets && (item.detailFloorplanCardsSlider?.cards?.size?:0 > 0))
            {
                if(cardSlider!=null)
                {
                    if(( cardSlider!!.sliderPictures!=null) && (cardSlider!!.sliderPictures!!.sliderPictureCatGroups?.size?:0 > 0))
                    {
                        // Number every picture across all groups and categories in order
                        var index = 0
                        cardSlider!!.sliderPictures!!.sliderPictureCatGroups?.forEach {
                            sliderPictureCatGroup ->
                            sliderPictureCatGroup?.sliderPictureCats?.forEach {
                                sliderPictureCat ->
                                sliderPictureCat?.pics?.forEach {
                                    picDetail2 ->
                                    if(picDetail2 !=null)
                                    {
                                        // Positions run through every group and category in order
                                        // and skip null pictures. For example, groups holding 3
                                        // and 2 pictures give positions 0 to 4.
                                        picDetail2!!.position = index
                                        index++
                                    }
                                }
                            }
                        }
                    }
                }

                binding.galleryText.apply {
                    setOnClickListener {
                    }
                            visibility = View.VISIBLE
                }

                // "0" is the starting value for both selections. A real stateNo replaces it once a
                // state is applied.
                selectedState = "0"
                selectedBlock = "0"
                CoroutineScope(r0_2.b()).launch {
                }
                if ((item.floorPlanStates?.size ?: 0) > 0)
                {
                    var indexOfFirst:Int? =null
                    val basicFloorplanStateEntities = ArrayList<CategoryItem>()

                    item.floorPlanStates?.forEachIndexed {
                            index ,floorPlanState ->
                        if (floorPlanState.stateNo.isNotEmpty()) {
                            // floor plans
                                if (floorPlanState.detailFloorplanCount == "0") {
                                    // States with no floor plans are still listed but get a null
                                    // id. Selecting one is ignored, because of the null check in
                                    // the state listener.
                                    var categoryItem = CategoryItem(id = null, text = floorPlanState.detailStateName)
                                    basicFloorplanStateEntities.add(categoryItem)
                                } else {

                                var categoryItem = CategoryItem(id = floorPlanState.stateNo, text = floorPlanState.detailStateName)
                                basicFloorplanStateEntities.add(categoryItem)
                            }

                        }
                    }
                    // If more than one entry matches detailStateno, the last index wins.
                    basicFloorplanStateEntities.forEachIndexed {
                            index ,categoryItem ->
                                if(categoryItem.id==item.detailStateno)
                                {
                                    indexOfFirst = index
                                }
                    }

                    stateSpinner.apply {
                        visibility = android.view.View.VISIBLE

                        // Create the adapter and set it to the spinner
                        val adapter = SecondarySpinnerAdapter(context, basicFloorplanStateEntities)
                        this.adapter = adapter
                        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                        // isBlockInitialized swallows exactly one state selection
                                        // event and is then cleared. It lets one callback pass
                                        // without refiltering the cards or rebuilding the block
                                        // spinner.
                                        if (!isBlockInitialized) {
                                            val stateId = basicFloorplanStateEntities[position].id
                                            if(stateId!=null)
                                            {
                                                selectedState = stateId
                                                // Changing the state drops any block chosen under
                                                // the previous state.
                                                selectedBlock = "0"

                                                filterCards(stateId)
                                                val detailFloorplanState: State? =
                                                    item.floorPlanStates?.find { it.stateNo == stateId }
                                                detailFloorplanState?.let {
                                                    Log.i(
                                                        logTag(),"position:" + position + " block:" + detailFloorplanState.stateNo +
                                                                " BlockSeletedID:" + selectedState
                                                    )
                                                    // This is set before showBlocks, so the block
                                                    // spinner's next selection event is ignored once
                                                    // (see the isStateInitialized branch there). The
                                                    // cards stay filtered by state alone until the user
                                                    // picks a block.
                                                    this@DetailViewHolder.isStateInitialized = true
                                                    if (detailFloorplanState.blocks == null) {
                                                    } else {
                                                        showBlocks(detailFloorplanState.blocks)
                                                    }
                                                }
                                            }
                                        }else{
                                            isBlockInitialized = false
                                        }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                    }
                    // When no entry matches detailStateno, the first state with a non-zero
                    // floorplan count is preselected instead.
                    if(indexOfFirst==null)
                    {
                        if ((item.floorPlanStates?.size ?: 0) > 0)
                        {
                            val floorPlanStateWithValue  = item.floorPlanStates?.filter { it.detailFloorplanCount != "0" }
                            if (floorPlanStateWithValue != null) {
                                if(floorPlanStateWithValue.isNotEmpty())
                                {
                                    floorPlanStateWithValue.first().let {
                                        // This indexOf finds an entry only if CategoryItem
                                        // equality compares id and text, because a fresh item is
                                        // built here.
                                        indexOfFirst = basicFloorplanStateEntities.indexOf(CategoryItem(id = it.stateNo, text = it.detailStateName))
                                        stateSpinner.setSelection(indexOfFirst!!)
                                        selectedState = it.stateNo
                                        filterCards(it.stateNo)
                                        showBlocks(it.blocks)
                                        // Both flags are cleared after this programmatic setup, so
                                        // the next selection event is handled as a user choice.
                                        isStateInitialized = false
                                        isBlockInitialized = false
                                    }
                                }
                            }
                        }
                    }else{
                        stateSpinner.setSelection(indexOfFirst!!)
                        if ((item.floorPlanStates?.size ?: 0) > 0) {
                                        item.floorPlanStates?.firstOrNull{it.stateNo == basicFloorplanStateEntities[indexOfFirst!!].id}?.let {
                                            detailFloorplanState ->
                                            selectedState = detailFloorplanState.stateNo
                                            filterCards(detailFloorplanState.stateNo)
                                            showBlocks(detailFloorplanState.blocks)
                                            // Both flags are cleared here as well, after the
                                            // preselected state has been applied.
                                            isStateInitialized = false
                                            isBlockInitialized = false
                                        }
                                    }


                    }
                } else {
                    // No floor plan states available
                   showBlocks(item.floorPlanBlocks)
                    isStateInitialized = false
                    if(  (item?.detailFloorplanCardsSlider?.cards?.size?:0 > 0))
                    {
                        // Without a state list, cards are filtered by the stateNo of the first
                        // card.
                        item.detailFloorplanCardsSlider?.cards?.get(0)?.appendObject?.stateNo?.let { filterCards(it) }
                    }
                    // With no state list, the state spinner is removed from the layout altogether.
                    stateSpinner!!.visibility = View.GONE
                }

                // Setting this flag makes later binds of this holder skip the spinner and card
                // setup above. A detail that arrives later with no cards never sets it.
                area.put("FLOORPLAN", true)
            }
        }
        open fun showBlocks(blocks: List<com.torsavio.hse28_2.estate.model.Estate.Detail.Block>?)
        {

            if ((blocks?.size ?: 0) > 0)
            {
                val blockCategoryItems = ArrayList<CategoryItem>()
                // The leading entry has an empty, non-null id. Choosing it passes the null check
                // and filters by the selected state alone.
                blockCategoryItems.add(CategoryItem(id = "", text = blockSpinner.context.resources.getString(R.string.estate_detail_floorplan_block)))
                blocks?.forEachIndexed {
                    indx, detailFloorplanBlock ->
                        if (detailFloorplanBlock.blockNo.isNotEmpty()) {
                            // floor plans
                            if (detailFloorplanBlock.detailFloorplanCount == "0") {
                                // Blocks with no floor plans are listed with a null id, so
                                // selecting one does nothing.
                                val categoryItem = CategoryItem (id = null, text = detailFloorplanBlock.detailBlockName)
                                blockCategoryItems.add(categoryItem)
                            } else {
                                var categoryItem = CategoryItem(id = detailFloorplanBlock.blockNo, text = detailFloorplanBlock.detailBlockName)
                                blockCategoryItems.add(categoryItem)
                            }

                        }
                }
                blockSpinner.apply {
                    visibility = View.VISIBLE

                    // Create the adapter and set it to the spinner
                    val adapter = PrimarySpinnerAdapter(context, blockCategoryItems)
                    this.adapter = adapter
                    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // After a state change, isStateInitialized skips one block selection
                            // event, then clears itself.
                            if (!isStateInitialized) {
                                val blockId = blockCategoryItems[position].id
                                if(blockId!=null)
                                {
                                    Log.i(logTag(),"BlockSpinner StateSeletedID:" + selectedState + " BlockSeletedID:" + selectedBlock)
                                    selectedBlock = blockId
                                    // An empty blockId comes only from the leading entry and means
                                    // no block is applied.
                                    if (blockId.isEmpty())
                                    {
                                        Log.i(logTag(),"BlockSpinner StateSeletedID:" + selectedState)
                                        filterCards(selectedState)
                                    }else {
                                        Log.i(logTag(),"BlockSpinner onItemSelected:" + selectedState + " BlockSeletedID:" + selectedBlock)
                                        filterCards(
                                            selectedState,
                                            blockId
                                        )
                                    }
                                }

                            }else
                            {
                                isStateInitialized = false
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }
            } else {
                // INVISIBLE keeps the spinner's space in the layout, unlike the state spinner,
                // which is set to GONE.
                blockSpinner!!.visibility = View.INVISIBLE
            }
        }
        // A null filter value and an empty one are treated the same. Floorplan cards with state
        // and block set must match both. With only a state, they must match stateNo and have
        // blockKey "1". With only a block, they must match blockNo. With neither, none are kept.
        // Other cards are kept only when a state is given and no block is. For example, state "3"
        // with no block keeps floorplan cards with stateNo "3" and blockKey "1", plus every
        // non-floorplan card.
        open fun filterCards(state : String?, block: String? = null)
        {
            val cards = ArrayList<Card?>()
            cardSlider?.cards?.forEachIndexed {
                    indx, card -> Log.i(logTag(),"index:" + indx + " card:" + card?.desc)
                    var foundCard : Card?
                    if(card?.appendObject?.type=="FLOORPLAN")
                    {
                        if( (state ?: "").length>0 && (block ?: "").length>0) {
                            if (card?.appendObject?.stateNo == state && card?.appendObject?.blockNo == block ) {
                                foundCard = card
                                cards.add(foundCard)
                            }
                        }else if( (state ?: "").length>0 && (block ?: "").length==0) {
                            if (card?.appendObject?.stateNo == state && card?.appendObject?.blockKey == "1") {
                                foundCard = card
                                cards.add(foundCard)
                            }
                        }else if( (state ?: "").length==0) {
                            if( (block ?: "").length>0) {
                                if (card?.appendObject?.blockNo == block) {
                                    foundCard = card
                                    cards.add(foundCard)
                                }
                            }
                        }
                    }else
                    {
                        if( (state ?: "").length>0 ) {
                            if( (block ?: "").length==0) {
                                foundCard = card
                                cards.add(foundCard)
                            }
                        }
                    }
            }
            Log.i(logTag(),"cards:" + cards.size)
            showCards(cards)
        }
        // A null or empty list shows noRecordText instead of the image frame.
        open fun showCards(cards : List<Card?>?)
        {
            val padding = 50
            // The frame height is the measured height plus 50 of padding. For example, a measured
            // height of 400 gives 450.
            val maxHeight = measureCards(cards, binding.root)
            if(cards?.size?:0 > 0) {

                binding.noRecordText.visibility = View.GONE
                binding.imageFrame.visibility = View.VISIBLE
                carousel = CarouselView(binding.root.context, null).apply {
                    // The carousel follows the view controller's lifecycle, not the lifecycle of
                    // this holder.
                    registerLifecycle( this@EstateDetailAdapter.getViewController().lifecycle)
                    showTopShadow  =  false
                    showBottomShadow = false
                    showCaption = false
                    showIndicator = false
                    imageScaleType = ImageView.ScaleType.CENTER_CROP
                    // The background is plain white.
                    carouselBackground = ColorDrawable(Color.parseColor("#FFFFFF"))
                    showNavigationButtons = false
                    carouselGravity = CarouselGravity.START
                    carouselType = CarouselType.SHOWCASE
                    scaleOnScroll = false
                    scalingFactor = .15f
                    overScrollMode = View.OVER_SCROLL_NEVER
                    autoWidthFixing = false
                    autoPlay = false
                    // This delay has no effect while autoPlay is false.
                    autoPlayDelay = 3000
                    infiniteCarousel = false
                    carouselListener = object : CarouselListener {}
                }

                val list = mutableListOf<CarouselItem>()

                cards?.forEachIndexed {
                    indx, card -> list.add(
                  element =CarouselItem(
                  )
                )
                }

                carousel?.apply {
                    setData(list)

                }
                binding.imageFrame.addView(carousel)
                binding.imageFrame.layoutParams = LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  maxHeight + padding
                )
            }else{
                binding.imageFrame.visibility = View.GONE
                binding.noRecordText.visibility = View.VISIBLE
            }
        }
    }
}
