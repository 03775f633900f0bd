/*
 * Two-constant enum, ADMIN and NORMAL, carrying no extra data.
 */
package com.torsavio.hse28_2.member.property.adapter

enum class IDENTITY {
    ADMIN,
    NORMAL
}
