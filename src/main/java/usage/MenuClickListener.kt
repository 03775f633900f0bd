package usage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.plan.PlanUser
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.member.property.adapter.MemberPropertyPlanUserAdapterDelegate
import com.torsavio.hse28_2.member.property.viewController.MemberPropertyPlanUserFormViewController
import hk.com.squarefoot.app.R

/**
 * The plan users' list: how many of the plan's places are taken, one row per user with the
 * credits and coupons they hold (tapping one opens the adjustment of their credits and coupons),
 * the users still to confirm, a row to add a user while places are left, and a row to contact us.
 */
class MenuClickListener(private val context: Context) : RecyclerView.Adapter<MenuClickListener.RowHolder>() {

    var delegate: MemberPropertyPlanUserAdapterDelegate? = null

    private var maxUsers: Int = 0
    private var userId: String? = null
    private var planUsers: List<PlanUser> = emptyList()
    private var displayedPlanUsers: List<PlanUser> = emptyList()
    private var waitingPlanUsers: List<PlanUser> = emptyList()

    private sealed class Row {
        object Summary : Row()
        class User(val user: PlanUser) : Row()
        class Waiting(val user: PlanUser) : Row()
        object AddUser : Row()
        object ContactUs : Row()
    }

    private var rows: List<Row> = emptyList()

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_plan_user_name)
        val detail: TextView = view.findViewById(R.id.tv_plan_user_detail)
        val action: TextView = view.findViewById(R.id.tv_plan_user_action)
    }

    fun updateMaxUsers(max: String?) {
        maxUsers = max?.toIntOrNull() ?: 0
        rebuild()
    }

    fun updateUserId(id: String?) {
        userId = id
        rebuild()
    }

    fun updatePlanUsers(users: List<PlanUser>) {
        planUsers = users
        rebuild()
    }

    fun updateDisplayedPlanUsers(users: List<PlanUser>) {
        displayedPlanUsers = users
        rebuild()
    }

    fun updateWaitingPlanUsers(users: List<PlanUser>) {
        waitingPlanUsers = users
        rebuild()
    }

    private fun rebuild() {
        val list = mutableListOf<Row>(Row.Summary)
        displayedPlanUsers.forEach { list.add(Row.User(it)) }
        waitingPlanUsers.forEach { list.add(Row.Waiting(it)) }
        if (planUsers.size + waitingPlanUsers.size < maxUsers) list.add(Row.AddUser)
        list.add(Row.ContactUs)
        rows = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.plan_user_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val res = context.resources
        holder.itemView.setOnClickListener(null)
        holder.action.visibility = View.GONE
        holder.detail.visibility = View.VISIBLE
        when (val row = rows[position]) {
            is Row.Summary -> {
                holder.title.text = res.getString(R.string.plan_user_places, planUsers.size.toString(), maxUsers.toString())
                holder.detail.visibility = View.GONE
            }
            is Row.User -> {
                val user = row.user
                val self = user.matchUserid == userId
                holder.title.text = if (self) res.getString(R.string.plan_user_self, user.name) else user.name
                holder.detail.text = res.getString(R.string.plan_user_holdings, user.email, user.garvinexAmount,
                    user.coupons.orEmpty().size.toString(), user.totalAdsCount.toString())
                holder.action.visibility = View.VISIBLE
                holder.action.text = res.getString(R.string.member_property_plan_user_adjust)
                holder.action.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        delegate?.openOtherView(MemberPropertyPlanUserFormViewController.VIEW_TYPE.editGarviNex, user)
                    }
                })
            }
            is Row.Waiting -> {
                holder.title.text = row.user.name.ifEmpty { row.user.email }
                holder.detail.text = res.getString(R.string.plan_user_waiting, row.user.email)
            }
            is Row.AddUser -> {
                holder.title.text = res.getString(R.string.plan_user_add)
                holder.detail.visibility = View.GONE
                holder.itemView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        delegate?.openOtherView(MemberPropertyPlanUserFormViewController.VIEW_TYPE.addUser)
                    }
                })
            }
            is Row.ContactUs -> {
                holder.title.text = res.getString(R.string.settings_more_contact_us)
                holder.detail.visibility = View.GONE
                holder.itemView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        delegate?.openOtherView(MemberPropertyPlanUserFormViewController.VIEW_TYPE.contactUs)
                    }
                })
            }
        }
    }
}
