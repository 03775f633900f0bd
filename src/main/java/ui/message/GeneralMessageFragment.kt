/*
 * Shows a title and a message in a toolbar layout, and closes itself by popping the parent
 * fragment manager's back stack. newInstance stores both strings in the arguments Bundle, onCreate
 * reads them into fields, and onViewCreated binds them to the views. The system back press and a
 * tap on the toolbar back area both run backAction, so the two ways out behave the same.
 */
package ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R

/**
 * A simple [Fragment] subclass.
 * Use the [GeneralMessageFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GeneralMessageFragment : Fragment() {
    /**
     * Stays null when no arguments were set, and the TextView then shows empty text.
     */
    private var titleText: String? = null
    private var messageText: String? = null

    private var toolBarBack: RelativeLayout? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null

    /**
     * Shared by both back routes, and popBackStack ignores the call once the fragment is no longer
     * added.
     */
    private val backAction: () -> Unit = { popBackStack() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            titleText = it.getString("param1")
            messageText = it.getString("param2")

        }

        // Tied to this fragment's lifecycle, so back presses are intercepted only while it is
        // started, and the callback is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_general_message_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBarBack = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        titleView = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        messageView = requireView().findViewById<TextView>(R.id.tv_msg)

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                backAction()
            }
        })

        titleView?.text = titleText
        messageView?.text = messageText
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment GeneralMessageFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            GeneralMessageFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    private fun popBackStack() {
        // parentFragmentManager throws when the fragment is not attached, so a late back event is
        // dropped instead of crashing.
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }
}
