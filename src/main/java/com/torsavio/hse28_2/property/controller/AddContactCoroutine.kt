/*
 * Holds one contact so a coroutine can pass it to the form controller's handleContact, which
 * rebuilds the form.
 */
package com.torsavio.hse28_2.property.controller

import app.contact.Item

class AddContactCoroutine(
    private val controller: PropertyContactFormViewController,
    private val contact: Item
)  {
    suspend fun invokeSuspend() {
        controller.handleContact(contact)
    }
}
