/*
 * Platform families as lowercase enum constants whose names are their only data.
 */
package com.torsavio.hse28_2.basic.model

enum class PLATFORM {
    google,
    vivo,
    oppo,
    huawei,
    xiaomi,
    honor,
    cn;
}
