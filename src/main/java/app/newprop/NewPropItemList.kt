/*
 * Names a concrete mutable list type whose elements are NewPropItem records.
 */
package app.newprop

import java.util.ArrayList

class NewPropItemList: ArrayList<NewPropItem>()
