/*
 * Enumerates the two application kinds: furniture and property.
 */
package com.torsavio.hse28_2.basic.controller.CheckMessage

enum class APPLICATION {
    furniture,
    property;
}
