/*
 * Two kinds of picture gallery entries: a header or a picture.
 */
package com.torsavio.hse28_2.basic.picturegallery.controller

enum class TYPE {
    HEADER, PICTURE
}
