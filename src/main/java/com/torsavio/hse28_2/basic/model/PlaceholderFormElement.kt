/*
 * Declares a form element with no members of its own, built with BaseFormElement's no-argument
 * constructor, unlike the other elements, which take a tag.
 */
package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.model.BaseFormElement

class PlaceholderFormElement : BaseFormElement<String>() {

}
