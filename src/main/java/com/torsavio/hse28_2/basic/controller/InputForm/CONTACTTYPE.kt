/*
 * Two contact channels, each carrying a lowercase tag: whatsapp and phone.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

enum class CONTACTTYPE(val tag: String) {WHATSAPP("whatsapp"), PHONE("phone")}
