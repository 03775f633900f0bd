/*
 * Throttled click handler that opens the subscription screen. It passes the buy/rent and channel
 * tags as extras, and adds the criteria JSON string only when the criteria text is non-empty.
 */
package app.property.listing

import android.content.Intent
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.handleException
import com.torsavio.hse28_2.propertySubscribe.controller.PropertySubscribeActivity

class SubscribeClickListener(private val actions: PropertyItemActions) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        try {
            // Skipped when the fragment is not attached, since requireContext throws for a
            // detached fragment.
            if (actions.fragment.isAdded) {
                val intent = Intent(actions.fragment.requireContext(), PropertySubscribeActivity::class.java)
                intent.putExtra("buyRent", actions.buyRent?.tag)
                intent.putExtra("mobilePageChannel", actions.mobilePageChannel?.tag)
                // A null criteria text counts as length 0, so no criteria extra is added.
                if ((PropertyItemActions.criteriaText(actions)?.length ?: 0) > 0) {
                    intent.putExtra("criteriaJsonStr", PropertyItemActions.criteriaJsonStr(actions))
                }
                actions.fragment.startActivity(intent)
            }
        } catch (e: Exception) {
            // Any exception from building or starting the intent goes to handleException. Nothing
            // is done when no context is returned.
            getSafeContext(actions.fragment)?.handleException(e)
        }
    }
}
