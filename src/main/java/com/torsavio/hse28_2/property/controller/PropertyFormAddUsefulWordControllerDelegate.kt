/*
 * Receives the action, the id and the trimmed chi and eng text when the form is submitted.
 */
package com.torsavio.hse28_2.property.controller

interface PropertyFormAddUsefulWordControllerDelegate {
    fun didAddUsefulWord(action: String, wordsId: String, chi: String, eng: String)
}
