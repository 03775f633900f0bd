/*
 * Hosts a DrawView as a signature pad inside a fragment with reset and submit buttons. Submit
 * trims the drawn bitmap on a background dispatcher, then on the main thread hands the encoded
 * bytes to the delegate and pops the fragment. A loading overlay marks work in progress, and
 * closeAction refuses to close while it is visible, which blocks toolbar and system back
 * navigation during submission.
 */
package com.torsavio.hse28_2.basic.controller.Paint

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.bitmapToJpegBytes
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.trimBitmapWhitespace
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignatureViewController : Fragment() {
    // param
    private var imageBytes: ByteArray? = null
    private var title: String? = null

    // delegate
    var delegate: SignatureViewControllerDelegate? = null

    // component
    private var loadingDialog: FrameLayout? = null
    private var titleView: TextView? = null
    private var toolBarBack: RelativeLayout? = null
    private var drawingView: DrawView? = null
    private var resetView: TextView? = null
    private var submitView: TextView? = null

    // variable
    private var signatureBitmap: Bitmap? = null

    // other
    private val tag = "SignatureViewController"

    /**
     * A new lambda is built on each read; it closes only when the fragment is attached and the
     * loading overlay is GONE.
     */
    private val closeAction: (() -> Unit)?
        get() = {
            if (isAdded && loadingDialog?.visibility == View.GONE) {
                hideKeyboardForFragment(this)
                parentFragmentManager.popBackStack()
            }
        }

    private fun bindViews() {
        loadingDialog = requireView().findViewById(R.id.fl_loading_dialog)

        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)

        titleView?.text = "簽名"

        // Toolbar back goes through the same guarded close as the system back button.
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                closeAction?.invoke()
            }
        })

        drawingView = requireView().findViewById(R.id.drawing_view)
        resetView = requireView().findViewById(R.id.tv_reset)
        submitView = requireView().findViewById(R.id.tv_submit)

        resetView?.setOnClickListener(this::onResetClick)
        submitView?.setOnClickListener(this::onSubmitClick)

    }

    private fun onResetClick(view: View) {
        drawingView?.clearDrawing()
    }

    private fun onSubmitClick(view: View) {
        // Shown first so closeAction stays blocked until the result has been delivered.
        loadingDialog?.visibility = View.VISIBLE

        CoroutineScope(Dispatchers.Default).launch {
            drawingView?.getBitmap()?.let {
                // If trimming yields null, signatureBitmap keeps any earlier value; with none, or
                // with no delegate set, nothing is delivered.
                trimBitmapWhitespace(it)?.let {
                    signatureBitmap = it
                }
            }

            withContext(Dispatchers.Main) {
                signatureBitmap?.let { bitmap ->
                    delegate?.didSignature(bitmapToJpegBytes(bitmap))
                }
                // Must be hidden before closeAction, whose check requires the overlay to be GONE;
                // otherwise the fragment would stay open.
                loadingDialog?.visibility = View.GONE
                closeAction?.invoke()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key leaves the matching field null.
            imageBytes = it.getByteArray("param1")
            title = it.getString("param2")
        }

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // it is started and is dropped on destroy.
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeAction?.invoke()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_signature_view_controller, container, false
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    companion object {

        /**
         * Argument keys must match the ones read in onCreate.
         */
        @JvmStatic
        fun newInstance(param1: ByteArray, param2: String) =
            SignatureViewController().apply {
                arguments = Bundle().apply {
                    putByteArray("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
