/*
 * Displays one remote image under a tool bar whose title is the caption and whose back area pops
 * this fragment off the parent back stack. newInstance stores the URL and title in the arguments
 * bundle under "param1" and "param2", and onCreate reads them back under the same keys into
 * imageUrl and caption. onViewCreated then looks up the three views, sets the title, wires the
 * back click and passes the URL, after getImageUrlWithCookies, to Glide. On destroy it calls
 * removeFragmentById with its own id before the superclass teardown runs.
 */
package com.torsavio.hse28_2.basic.controller.Html

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.removeFragmentById
import hk.com.squarefoot.app.R

class UrlPicViewFragment : ErrorHandlingFragment(){
    var imageUrl: String? = null
    var caption: String? = null
    var toolBarBack: RelativeLayout? = null
    var titleView: TextView? = null
    var contentImage: ImageView? = null

    // MARK: pop action
    private val logTag10 = "UrlPicViewController"
    /**
     * The returned closure checks isAdded when it runs, so a click that arrives after the fragment
     * has been detached does nothing instead of reaching parentFragmentManager, which throws when
     * there is no manager.
     */
    private fun createPopAction(): (() -> Unit) {
        return {
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }
        }
    }
    fun getLogTag(): String { return logTag10 }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 URL of the image to show.
         * @param title Text for the tool bar title.
         * @return A new instance of UrlPicViewFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, title: String) =
                UrlPicViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", title)
                    }
                }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both fields stay null: the title then shows empty text and no image
        // request is made.
        arguments?.let {
            imageUrl = it.getString("param1")
            caption = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_url_pic_view_controller, container, false)
    }


    override fun onDestroy() {
        removeFragmentById(this, id)
        super.onDestroy()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each lookup yields null if the id is absent from the layout, and the safe calls below
        // allow for that.
        contentImage = requireView().findViewById(R.id.img_content)
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        titleView?.text = caption

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@UrlPicViewFragment.createPopAction().invoke()
            }
        })

        // The local copy is smart-cast to non-null; with no URL the title and back click are still
        // set up, but Glide is never called.
        val imageUrl = this.imageUrl ?: return

        contentImage?.let {
            // RGB_565 decodes at two bytes per pixel instead of four and drops alpha; the same
            // drawable is used while loading and on error, so a failed load looks like a pending
            // one.
            val requestOptions = RequestOptions().format(DecodeFormat.PREFER_RGB_565)
            Glide.with(requireContext())
                .load(imageUrl.getImageUrlWithCookies())
                .apply(requestOptions)
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .centerCrop()
                .into(it)
        }
    }

}
