/*
 * Holds one menu entry's display values and optional press callback.
 */
package app.menu3

data class MainMenuItem(
    var name: String? = null,
    var icon: Int? = null,
    var color: Int? = null,
    var colorPressed: Int? = null,
    var itemPressed : (() -> Unit)? = null
)
