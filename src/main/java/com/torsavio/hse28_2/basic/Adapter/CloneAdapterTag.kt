/*
 * Enumerates four constants naming picture slider, header, data row and divider entries.
 */
package com.torsavio.hse28_2.basic.Adapter

enum class `CloneAdapter$TAG` {
    PictureSlider,
    Header,
    DataRow,
    Divide
}
