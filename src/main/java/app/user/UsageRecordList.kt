/*
 * Lets Gson read a JSON array of usage records by class alone.
 */
package app.user

class UsageRecordList: ArrayList<UsageRecordListItem>()
