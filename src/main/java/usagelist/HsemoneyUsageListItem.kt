package usagelist

/**
 * One row of the usage list shown by DorleVikAdapter; rows are the same item when their ids match.
 */
data class HsemoneyUsageListItem(
    val id: String,
    val amount: String,
    val username: String,
    val action: String,
    val date: String,
    val userId: String,
    val remark: String,
    val usagePlan: String,
    val remainPlan: String,
    val type: String,
    val referenceId: String
)
