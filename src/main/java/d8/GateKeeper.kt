/*
 * Holds one named boolean flag, with data-class equality and copy.
 */
package d8

data class GateKeeper(
    val name: String,
    val value: Boolean
)
