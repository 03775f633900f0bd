/*
 * Declares three plain enum constants with no fields or behaviour attached.
 */
package com.torsavio.hse28_2.basic.model

enum class MessageType {
    ShowToast,
    ShowLog,
    String
}
