/*
 * Names a list of FormsItem entries as one concrete type.
 */
package com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms

class Forms : ArrayList<FormsItem>()
