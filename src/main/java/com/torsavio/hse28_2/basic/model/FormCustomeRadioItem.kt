/*
 * A mutable holder for one selectable option row: title, money, four sub-titles each with its own
 * enable flag, a note, an expiry string, an overall enable flag and a checked state. The equals,
 * hashCode and toString methods are written out by hand over all sixteen properties, giving value
 * semantics like a data class. Every property is a var and feeds hashCode, so changing one after
 * the item is stored in a hash-based set or used as a map key leaves it in the wrong bucket.
 */
package com.torsavio.hse28_2.basic.model

class FormCustomeRadioItem (

    var id: String? = null,
    var title: String? = null,
    var money: String? = null,
    var subTitleOne: String? = null,
    var subTitleTwo: String? = null,
    var subTitleThree: String? = null,
    var subTitleFour: String? = null,
    var isSubTitleTwoEnable: Boolean = true,
    var isSubTitleOneEnable: Boolean = true,
    var isSubTitleThreeEnable: Boolean = true,
    var isSubTitleFourEnable: Boolean = true,
    var noteTitle: String? = null,
    var noteDesc: String? = null,
    var isEnable: Boolean = true,
    var newExpiryDate: String? = null,
    var isChecked: Boolean = false
) {
    /**
     * Items are equal only when all sixteen properties match, including isChecked, so toggling the
     * selection makes an item unequal to a copy taken before.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Null and objects of any other type land here and compare unequal.
        if (other !is FormCustomeRadioItem) {
            return false
        }

        return id == other.id &&
                title == other.title &&
                money == other.money &&
                subTitleOne == other.subTitleOne &&
                subTitleTwo == other.subTitleTwo &&
                subTitleThree == other.subTitleThree &&
                subTitleFour == other.subTitleFour &&
                isSubTitleTwoEnable == other.isSubTitleTwoEnable &&
                isSubTitleOneEnable == other.isSubTitleOneEnable &&
                isSubTitleThreeEnable == other.isSubTitleThreeEnable &&
                isSubTitleFourEnable == other.isSubTitleFourEnable &&
                noteTitle == other.noteTitle &&
                noteDesc == other.noteDesc &&
                isEnable == other.isEnable &&
                newExpiryDate == other.newExpiryDate &&
                isChecked == other.isChecked
    }

    /**
     * Folds the same properties as equals with the multiply-by-31 scheme, so equal items hash
     * equally. A null string adds 0, and Int overflow just wraps. For example, a null id starts
     * result at 0, and a title of "a" (hash 97) then gives 0 * 31 + 97 = 97.
     */
    override fun hashCode(): Int {

        var result = id?.hashCode() ?: 0

        result = result * 31 + (title?.hashCode() ?: 0)
        result = result * 31 + (money?.hashCode() ?: 0)
        result = result * 31 + (subTitleOne?.hashCode() ?: 0)
        result = result * 31 + (subTitleTwo?.hashCode() ?: 0)
        result = result * 31 + (subTitleThree?.hashCode() ?: 0)
        result = result * 31 + (subTitleFour?.hashCode() ?: 0)
        result = result * 31 + isSubTitleTwoEnable.hashCode()
        result = result * 31 + isSubTitleOneEnable.hashCode()
        result = result * 31 + isSubTitleThreeEnable.hashCode()
        result = result * 31 + isSubTitleFourEnable.hashCode()
        result = result * 31 + (noteTitle?.hashCode() ?: 0)
        result = result * 31 + (noteDesc?.hashCode() ?: 0)
        result = result * 31 + isEnable.hashCode()
        result = result * 31 + (newExpiryDate?.hashCode() ?: 0)
        result = result * 31 + isChecked.hashCode()

        return result
    }


    /**
     * Flag labels drop the is prefix (subTitleTwoEnable=, enable=), except isChecked, which keeps
     * it.
     */
    override fun toString(): String {
        return "FormCustomeRadioItem(id=$id, title=$title, money=$money, subTitleOne=$subTitleOne, subTitleTwo=$subTitleTwo, subTitleThree=$subTitleThree, subTitleFour=$subTitleFour, subTitleTwoEnable=$isSubTitleTwoEnable, subTitleOneEnable=$isSubTitleOneEnable, subTitleThreeEnable=$isSubTitleThreeEnable, subTitleFourEnable=$isSubTitleFourEnable, noteTitle=$noteTitle, noteDesc=$noteDesc, enable=$isEnable, newExpiryDate=$newExpiryDate, isChecked=$isChecked)"
    }


}
