/*
 * A concrete ArrayList subtype, so Gson can deserialize a JSON array of items.
 */
package app.user2

class UserInfosItemList : ArrayList<UserInfosItem>()
