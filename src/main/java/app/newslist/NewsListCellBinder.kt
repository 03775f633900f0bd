/*
 * Binds one news list row to its NewsListCellViewModel. Each bind call first drops the observers
 * of the previous bind, then stores the new view model, binding and language, and subscribes to
 * the model's LiveData fields using the fragment's view lifecycle. Each observer passes its value
 * to a private method that writes one part of the row: the picture through Glide, the YouTube
 * badge, the title and content text, or the tag row. The tag row is a single tagsLayout shared by
 * the match-category and stats observers, and each clears and refills it, so whichever fires last
 * decides its contents.
 */
package app.newslist

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.containsSeventeenAlphaChars
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.loadAssetTypeface
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel
import com.mikepenz.iconics.view.IconicsTextView
import app.binding.NewsListCellBinding
import hk.com.squarefoot.app.R
import app.detail2.MatchCat

class NewsListCellBinder {
    /**
     * Set only by bind. The click listener and the private bind methods read these fields, so they
     * act on the latest bind.
     */
    private var viewModel: NewsListCellViewModel? = null
    private var appLang: String? = null
    private var binding: NewsListCellBinding? = null

    private val tag = "NewsListCell"

    /**
     * Holds one undo action per registered observer. observeTracked fills it, and the start of
     * bind runs and empties it.
     */
    private val observerRemovals = mutableListOf<() -> Unit>()

    /**
     * A null LiveData is skipped and records no removal. Otherwise the exact observer instance is
     * captured, so removeObserver later detaches this one and leaves other observers of the same
     * LiveData attached.
     */
    private fun <T> observeTracked(live: LiveData<T>?, owner: LifecycleOwner, observer: Observer<in T>) {
        live ?: return
        live.observe(owner, observer)
        observerRemovals.add { live.removeObserver(observer) }
    }

    fun bind(
        viewModel: NewsListCellViewModel?,
        binding: NewsListCellBinding?,
        lifecycleOwner: Fragment,
        appLang: String?
    ) {
        // Each holder keeps its binder, so the observers of its previous bind are removed first.
        observerRemovals.forEach { it() }
        observerRemovals.clear()
        this.viewModel = viewModel
        this.binding = binding
        this.appLang = appLang

        // Computed once per bind and captured by the picture observer, so every picture update in
        // this bind uses the same width. It is null when the binding or its context is missing.
        val screenSize = binding?.root?.context?.getScreenSize()

        val pictureObserver = Observer<String> { picUrlLarge ->
            loadPicture(screenSize, picUrlLarge)
        }
        val youtubeObserver = Observer<String> { hasYoutube ->
            updateYoutubeBadge(hasYoutube)
        }
        val titleObserver = Observer<String> { title ->
            bindTitle(lifecycleOwner, title)
        }
        val contentObserver = Observer<String> { content ->
            bindContent(content)
        }
        val newsCategoryObserver = Observer<String> { newsCategoryItem ->
            bindNewsCategory(lifecycleOwner, newsCategoryItem)
        }
        val searchMatchCatsObserver = Observer<List<MatchCat>> { searchMatchCats ->
            bindSearchMatchCats(lifecycleOwner, searchMatchCats)
        }
        // Replaced on every bind. It reads the binder's field rather than the parameter, so a
        // click invokes cellPressed of whichever view model is bound at that moment. A null
        // callback does nothing.
        binding?.root?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@NewsListCellBinder.viewModel?.cellPressed?.invoke()
            }
        })

        val tagViewShareLikeObserver = Observer<List<Pair<String, String>>> { tagViewShareLike ->
            bindTagViewShareLike(lifecycleOwner, tagViewShareLike)
        }


        // Observing with the fragment's view lifecycle owner lets LiveData drop these observers
        // when the fragment view is destroyed, as well as on rebind. A field that is null in the
        // view model gets no observer, so its part of the row keeps whatever an earlier bind left
        // there.
        observeTracked(viewModel?.picUrlLarge, lifecycleOwner.viewLifecycleOwner, pictureObserver)
        observeTracked(viewModel?.title, lifecycleOwner.viewLifecycleOwner, titleObserver)
        observeTracked(viewModel?.content, lifecycleOwner.viewLifecycleOwner, contentObserver)
        observeTracked(viewModel?.hasYoutube, lifecycleOwner.viewLifecycleOwner, youtubeObserver)
        observeTracked(viewModel?.searchMatchCats, lifecycleOwner.viewLifecycleOwner, searchMatchCatsObserver)
        observeTracked(viewModel?.tagViewShareLike, lifecycleOwner.viewLifecycleOwner, tagViewShareLikeObserver)
    }

    /**
     * The width is the screen pair's first value and the height is 0.5625 of it, a 16:9 box. For
     * example, a 1080 px screen gives 1080 x 607, after truncating 607.5.
     */
    private fun loadPicture(screenSize: Pair<Int, Int>?, picUrl: String) {
        if (binding != null && binding?.newsImage != null) {
            if (picUrl != "") {
                val context = binding?.root?.context
                if (context != null) {
                    // The URL is first passed through getImageUrlWithCookies. The same drawable
                    // serves as the error and fallback image, and dontAnimate shows the result
                    // without a crossfade.
                    Glide.with(context)
                        .load(picUrl.getImageUrlWithCookies())
                        .apply(
                            RequestOptions()
                                .override(
                                    screenSize?.first ?: 0,
                                    ((screenSize?.first ?: 0) * 0.5625).toInt()
                                )
                                .centerInside() // This ensures the entire image is visible
                                .format(DecodeFormat.PREFER_RGB_565) // This reduces the memory usage
                        )
                        .error(R.drawable.image_loading_photo)
                        .fallback(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding!!.newsImage!!)
                }
            } else {
                // An empty URL loads the placeholder drawable directly, so any image left from an
                // earlier bind of this view is replaced.
                val context = binding?.root?.context
                if (context != null) {
                    Glide.with(context)
                        .load(R.drawable.image_loading_photo)
                        .apply(
                            RequestOptions()
                                .centerInside() // This ensures the entire image is visible
                                .format(DecodeFormat.PREFER_RGB_565) // This reduces the memory usage
                        )
                        .error(R.drawable.image_loading_photo)
                        .fallback(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding!!.newsImage!!)
                }
            }
        }
    }

    /**
     * Only the exact string "1" shows the badge. Null, "0" or any other value sets the view to
     * GONE, which also hides a badge left from an earlier bind.
     */
    private fun updateYoutubeBadge(hasYoutube: String?) {
        if (hasYoutube == "1") {
            binding?.newsIcon?.apply {
                setBackgroundColor(context.getColor(R.color.transparent))
                alpha = 0.8f
                // The size is in points (COMPLEX_UNIT_PT), not sp, so it does not follow the
                // user's font scale setting.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PT,
                    10f
                )
                setTextColor(context.getColor(R.color.color_youtube_red))
                setTextOrHide("{cmd_youtube}")
                visibility = View.VISIBLE
            }
        } else {
            binding?.newsIcon?.visibility = View.GONE
        }
    }

    private fun bindTitle(fragment: Fragment, title: String) {
        // Languages other than the two Chinese variants get the Merriweather bold face from
        // assets. The Chinese branch leaves the typeface unchanged and only adjusts line spacing.
        if (appLang != APP_LANG.Traditional_Chi.app_lang && appLang != APP_LANG.Simplified_Chi.app_lang) {
            binding?.newsSource?.apply {
                val customFont = context.loadAssetTypeface("fonts/merriweather_bold.ttf")
                typeface = customFont
            }
        } else {
            // When containsSeventeenAlphaChars is true, the extra spacing is reset to zero.
            // Otherwise the lines are pulled together by the negative extra below.
            if (title.containsSeventeenAlphaChars()) {
                binding?.newsSource?.apply {
                    setLineSpacing(0f, 1.0f)
                }
            } else {
                val dp = -3f
                // -3 dp is turned to px with rounding, and the result is passed as the extra
                // spacing. At density 2 that gives -6 + 0.5 = -5.5 px.
                val px = dp * fragment.resources.displayMetrics.density + 0.5f
                binding?.newsSource?.apply {
                    setLineSpacing(px, 1.0f)
                }
            }
        }
        // The title goes into newsSource, while bindContent fills newsTitle.
        binding?.newsSource?.text = title
    }

    private fun bindContent(content: String) {
        binding?.newsTitle?.text = content
    }

    /**
     * A non-empty category shows exactly one tag, and an empty string hides the layout. The
     * padding values are raw pixels, and textSize 10 is in sp.
     */
    private fun bindNewsCategory(fragment: Fragment, newsCategoryItem: String) {
        if (newsCategoryItem != "") {
            binding?.tagsLayout?.visibility = View.VISIBLE
            binding?.tagsLayout?.removeAllViews()
            val tagView = TextView(fragment.requireContext()).apply {
                textSize = 10f
                text = newsCategoryItem
                setPadding(15, 8, 15, 8)
                setTextColor(fragment.requireContext().getColor(R.color.color_black))
                setBackgroundResource(R.drawable.tag_label_shape)
            }
            binding?.tagsLayout?.addView(tagView)
        } else {
            binding?.tagsLayout?.visibility = View.GONE
        }
    }

    /**
     * Each MatchCat becomes one tag showing its catName, in list order. An empty list hides the
     * whole layout, including views another observer placed there.
     */
    private fun bindSearchMatchCats(fragment: Fragment, searchMatchCats: List<MatchCat>) {
        if (searchMatchCats.isNotEmpty()) {
            binding?.tagsLayout?.visibility = View.VISIBLE
            binding?.tagsLayout?.removeAllViews()
            for (matchCat in searchMatchCats) {
                val tagView = TextView(fragment.requireContext()).apply {
                    textSize = 10f
                    text = matchCat.catName
                    setPadding(15, 8, 15, 8)
                    setTextColor(fragment.requireContext().getColor(R.color.color_black))
                    setBackgroundResource(R.drawable.tag_label_shape)
                }
                binding?.tagsLayout?.addView(tagView)
            }
        } else {
            binding?.tagsLayout?.visibility = View.GONE
        }
    }

    /**
     * Each pair is a key and its display text. The key picks the icon: known keys without an icon
     * get plain text, and unknown keys add nothing. A label whose text is null or empty is
     * skipped, so the layout can be visible yet empty.
     */
    private fun bindTagViewShareLike(fragment: Fragment, tagViewShareLike: List<Pair<String, String>>) {
        if (tagViewShareLike.isNotEmpty()) {
            binding?.tagsLayout?.visibility = View.VISIBLE
            binding?.tagsLayout?.removeAllViews()
            for (entry in tagViewShareLike) {
                when (entry.first) {
                    "detailLikeTimes" -> {
                        fragment.requireContext().createInfoLabel("{faw_thumbs_up}", entry.second, 12f)?.let {
                            binding?.tagsLayout?.addView(it)
                        }
                    }

                    "searchViews" -> {
                        fragment.requireContext().createInfoLabel("{faw_eye}", entry.second, 12f)?.let {
                            binding?.tagsLayout?.addView(it)
                        }
                    }

                    "searchEditBy" -> {
                        fragment.requireContext().createInfoLabel("", entry.second, 12f)?.let {
                            binding?.tagsLayout?.addView(it)
                        }
                    }

                    "detailMatchCats" -> {
                        fragment.requireContext().createInfoLabel("", entry.second, 12f)?.let {
                            binding?.tagsLayout?.addView(it)
                        }
                    }

                    "searchTimesAgo" -> {
                        fragment.requireContext().createInfoLabel("", entry.second, 12f)?.let {
                            binding?.tagsLayout?.addView(it)
                        }
                    }

                    "detailShareTimes" -> {
                        fragment.requireContext().createInfoLabel(
                            "{faw_share_alt}",
                            entry.second,
                            12f
                        )?.let {
                            binding?.tagsLayout?.addView(it)
                        }
                    }
                }
            }
        } else {
            binding?.tagsLayout?.visibility = View.GONE
        }
    }

    // Returns null when there is no text to show
    fun Context.createInfoLabel(icon: String, text: String?, newsStringSizeStatus: Float): IconicsTextView? {
        // This is a member extension on Context, so callers pass requireContext(). Because apply
        // is inline, the else branch returns null from createInfoLabel itself and discards the
        // partly configured view.
        return IconicsTextView(this).apply {
            includeFontPadding = false
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                newsStringSizeStatus
            )
            gravity = Gravity.START
            if (text != null && text.isNotEmpty()) {
                // Without an icon, only the text and four trailing spaces are shown. The spaces
                // separate neighbouring labels in the row.
                if(icon.isEmpty()) {
                    setTextOrHide("$text    ")
                } else {
                    // With an icon, the label reads icon, space, value, then four spaces. For
                    // example, ("{faw_eye}", "120") gives "{faw_eye} 120    ". The
                    // RelativeSizeSpan shrinks the first character to 80 percent of the text size.
                    val spannableString = SpannableString("$icon $text    ").apply {
                        setSpan(RelativeSizeSpan(0.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    setText(spannableString)
                }
            } else return null
        }
    }
}
