/*
 * Shows a fixed layout and nothing more. onCreateView inflates fragment_collection_object without
 * attaching it to the container, and onViewCreated adds no behaviour beyond the base class.
 */
package app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import hk.com.squarefoot.app.R

class CollectionObjectFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_collection_object, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    companion object {
        /**
         * Returns a new instance with no arguments.
         */
        fun create(): CollectionObjectFragment = CollectionObjectFragment()
    }

}
