/*
 * Binds one news list row to a NewsListCellViewModel by observing its LiveData fields and pushing
 * each value into the views of a NewsListItemBinding. bind must run before any value can arrive:
 * it stores the view model, binding and language in fields, then registers six observers on the
 * fragment's view lifecycle. The observers call private helpers that load the thumbnail, toggle
 * the video container, style the title, and rebuild a row of icon-and-text tag views built by
 * createTagView. The lambda stored in detachObservers lets the next bind remove the previous
 * observers before new ones are added.
 */
package app.newslist

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel
import com.mikepenz.iconics.view.IconicsTextView

import app.binding.NewsListItemBinding

import hk.com.squarefoot.app.R

class NewsListCellBinder2 {
    private var viewModel: NewsListCellViewModel? = null
    private var binding: NewsListItemBinding? = null
    private var appLang: String? = null
    private val cellTag = "NewsListCell"
    /**
     * Set at the end of each bind and called at the start of the next one; it stays null until the
     * first bind.
     */
    private var detachObservers: (() -> Unit)? = null

    fun createTagView(
        context: Context,
        icon: String,
        text: String?,
        textSize: Float
    ): IconicsTextView? {
        // Font padding is turned off and the size is given in sp, so tag text follows the user's
        // font scale.
        val view = IconicsTextView(context).apply {
            includeFontPadding = false
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            gravity = Gravity.START
        }
        // A null or empty text yields null, so bindTags adds no view for that tag. The four
        // trailing spaces separate tags in the row. For example, icon "{faw_eye}" and text "12"
        // give "{faw_eye} 12    ".
        text?.takeIf { it.isNotEmpty() }?.let {
            if (icon.isEmpty()) {
                // Show only the text without the icon
                AppUtils.setTextOrHide(view, "$it    ")
            } else {
                // Show both icon and text
                val spannable = SpannableString("$icon $it    ").apply {
                    // The span covers the characters from index 0 up to index 1 of the built
                    // string.
                    setSpan(
                        RelativeSizeSpan(0.8f),  // Make the icon slightly smaller (80% size)
                        0,
                        1,  // Apply only to the icon
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                view.text = spannable
            }
        } ?: return null
        return view
    }

    fun bind(
        viewModel: NewsListCellViewModel?,
        binding: NewsListItemBinding?,
        lifecycleOwner: Fragment,
        appLang: String?
    ) {
        // Each holder keeps its binder, so the observers of its previous bind are removed first.
        this.detachObservers?.invoke()
        this.viewModel = viewModel
        this.binding = binding
        this.appLang = appLang

        // Each observer forwards its value to one private helper, so a field's updates reach only
        // its own views.
        val picObserver = Observer<String> { value ->
            this.loadImage(value)
        }

        val youtubeObserver = Observer<String> { value ->
            setYoutubeVisibility(value)
        }

        val titleObserver = Observer<String> { value ->
            this.bindTitle(lifecycleOwner, value)
        }

        // The click handler reads the viewModel field when the click happens, not when bind runs.
        // After a rebind it calls cellPressed on the newest view model. Each bind replaces the
        // listener set by the previous one.
        this.binding?.root?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@NewsListCellBinder2.viewModel?.cellPressed?.invoke()
            }
        })

        val tagsObserver = Observer<List<Pair<String, String>>> { tagViewShareLike ->
            this.bindTags(lifecycleOwner, tagViewShareLike)
        }

        val searchTimesAgoObserver = Observer<String> { searchTimesAgo ->
            this.bindTimesAgo(searchTimesAgo)
        }

        val searchEditByObserver = Observer<String> { searchEditBy ->
            this.bindEditBy(searchEditBy)
        }
        // All observers use the fragment's viewLifecycleOwner, so LiveData stops delivering when
        // the fragment's view is destroyed. If viewModel is null, nothing is observed and the
        // detach lambda does nothing.
        this.viewModel?.picUrl?.observe(lifecycleOwner.viewLifecycleOwner, picObserver)
        this.viewModel?.title?.observe(lifecycleOwner.viewLifecycleOwner, titleObserver)
        this.viewModel?.hasYoutube?.observe(lifecycleOwner.viewLifecycleOwner, youtubeObserver)
        this.viewModel?.tagViewShareLike?.observe(lifecycleOwner.viewLifecycleOwner, tagsObserver)
        this.viewModel?.searchTimesAgo?.observe(lifecycleOwner.viewLifecycleOwner, searchTimesAgoObserver)
        this.viewModel?.searchEditBy?.observe(lifecycleOwner.viewLifecycleOwner, searchEditByObserver)
        // The lambda captures this local value, not the field. The next bind therefore removes the
        // observers from the view model they were added to, even though the field has already been
        // reassigned by then.
        val boundViewModel = this.viewModel
        this.detachObservers = {
            boundViewModel?.picUrl?.removeObserver(picObserver)
            boundViewModel?.title?.removeObserver(titleObserver)
            boundViewModel?.hasYoutube?.removeObserver(youtubeObserver)
            boundViewModel?.tagViewShareLike?.removeObserver(tagsObserver)
            boundViewModel?.searchTimesAgo?.removeObserver(searchTimesAgoObserver)
            boundViewModel?.searchEditBy?.removeObserver(searchEditByObserver)
        }
    }

    private fun loadImage(value: String) {
        // Nothing is loaded while the binding or its thumbnail view is missing.
        this.binding?.thumbnailImage?.let { imgView ->
            if (value != "") {
                // For a non-empty value, Glide loads the URL returned by
                // AppUtils.getImageUrlWithCookies. It center-crops the image, shows the loading
                // drawable while waiting and on error, and skips the fade-in animation.
                this.binding?.root?.context?.let { context ->
                    Glide.with(context)
                        .load(AppUtils.getImageUrlWithCookies(value))
                        .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565)) // 使用RGB_565格式加載图
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(imgView)
                }
            } else {
                // An empty URL loads the placeholder drawable directly. This replaces any image a
                // reused row was still showing.
                this.binding?.root?.context?.let { context ->
                    Glide.with(context)
                        .load(R.drawable.image_loading_photo)
                        .into(imgView)
                }
            }
        }
    }

    private fun setYoutubeVisibility(value: String) {
        // Only the exact string "1" passes true; any other value, including an empty string,
        // passes false.
        this.binding?.container?.visibility = AppUtils.booleanToVisibleOrGone(value == "1")
    }

    private fun bindTitle(lifecycleOwner: Fragment, value: String) {
        // For the two Chinese app languages, only line spacing changes. For every other language,
        // the bundled Merriweather Bold font is applied instead.
        if (this.appLang == APP_LANG.Traditional_Chi.app_lang || this.appLang == APP_LANG.Simplified_Chi.app_lang) {
            // When AppUtils.containsSeventeenAlphaChars returns false, line spacing is tightened.
            // Otherwise it is reset.
            if (!AppUtils.containsSeventeenAlphaChars(value)) {
                // TODO: Change offsetSp according to the screen size?
                val offsetSp = -3f
                // Example: with density 3.0, -3 sp gives -9 px.
                val offsetPx = offsetSp * lifecycleOwner.resources.displayMetrics.density
                val lineSpacingMultiplier = 1f

                // setLineSpacing adds the first argument to each line height and multiplies by the
                // second. A negative add with a multiplier of 1 pulls lines closer by exactly
                // offsetPx.
                this.binding?.viewCountText?.setLineSpacing(
                    offsetPx,
                    lineSpacingMultiplier
                )
            } else {
                // Resetting to the default spacing keeps a reused row from keeping the tightened
                // spacing of an earlier title.
                this.binding?.viewCountText?.setLineSpacing(0f, 1f)
            }
        } else {
            binding?.viewCountText?.let { textView ->
                textView.typeface =
                    AppUtils.loadAssetTypeface(
                        textView.context,
                        "fonts/merriweather_bold.ttf"
                    )
            }
        }

        // The text is set after the spacing or typeface is applied, so it is laid out once with
        // the final style.
        this.binding?.viewCountText?.text = value
    }

    private fun bindTags(lifecycleOwner: Fragment, tagViewShareLike: List<Pair<String, String>>) {
        // An empty list hides the whole tag row. A non-empty list shows it and rebuilds it from
        // scratch.
        if (tagViewShareLike.isNotEmpty()) {
            this.binding?.flexboxLayout?.visibility = View.VISIBLE
            // Existing views are cleared first, so repeated emissions or reused rows do not stack
            // duplicate tags.
            this.binding?.flexboxLayout?.removeAllViews()
            tagViewShareLike.forEach {
                // Each pair is (key, display text). The key picks the icon token, and tags keep
                // the order of the list. Keys not matched here are skipped without adding a view.
                when (it.first) {
                    "searchTimesAgo" -> {
                        val stringSizeStatus = 12f
                        val tagView = this.createTagView(
                            lifecycleOwner.requireContext(),
                            "",
                            it.second,
                            stringSizeStatus
                        )
                        tagView?.let { view -> this.binding?.flexboxLayout?.addView(view) }
                    }
                    "searchEditBy" -> {
                        val stringSizeStatus = 12f
                        val tagView = this.createTagView(
                            lifecycleOwner.requireContext(),
                            "",
                            it.second,
                            stringSizeStatus
                        )
                        tagView?.let { view -> this.binding?.flexboxLayout?.addView(view) }
                    }
                    "searchViews" -> {
                        val stringSizeStatus = 12f
                        val tagView = this.createTagView(
                            lifecycleOwner.requireContext(),
                            "{faw_eye}",
                            it.second,
                            stringSizeStatus
                        )
                        tagView?.let { view -> this.binding?.flexboxLayout?.addView(view) }
                    }
                    "detailLikeTimes" -> {
                        val stringSizeStatus = 12f
                        val tagView = this.createTagView(
                            lifecycleOwner.requireContext(),
                            "{faw_thumbs_up}",
                            it.second,
                            stringSizeStatus
                        )
                        tagView?.let { view -> this.binding?.flexboxLayout?.addView(view) }
                    }
                    "detailShareTimes" -> {
                        val stringSizeStatus = 12f
                        val tagView = this.createTagView(
                            lifecycleOwner.requireContext(),
                            "{faw_share_alt}",
                            it.second,
                            stringSizeStatus
                        )
                        tagView?.let { view -> this.binding?.flexboxLayout?.addView(view) }
                    }
                    "detailMatchCats" -> {
                        val stringSizeStatus = 12f
                        val tagView =
                            this.createTagView(
                                lifecycleOwner.requireContext(),
                                "",
                                it.second,
                                stringSizeStatus
                            )
                        tagView?.let { view -> this.binding?.flexboxLayout?.addView(view) }
                    }
                }
            }
        } else {
            binding?.flexboxLayout?.visibility = View.GONE
        }
    }

    private fun bindTimesAgo(searchTimesAgo: String) {
        // The time value is also shown in summaryText, separate from any tag built for it in
        // bindTags.
        this.binding?.summaryText?.text = searchTimesAgo
    }

    private fun bindEditBy(searchEditBy: String) {
        // The editor value is written into dateText as given, with no formatting.
        this.binding?.dateText?.text = searchEditBy
    }
}
