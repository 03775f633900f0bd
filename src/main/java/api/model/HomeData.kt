/*
 * Only slogan is fixed; the other fields are mutable, and homeRefresh is an optional no-argument
 * callback.
 */
package api.model

data class HomeData(val slogan: String?, var orderCount: String?, var memberStatus: MemberStatus?, var priceTableHtml: String?, var homeRefresh : (()-> Unit)?)
