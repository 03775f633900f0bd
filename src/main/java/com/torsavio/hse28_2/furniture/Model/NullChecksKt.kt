/*
 * Runs block on both values only when neither is null; otherwise returns null.
 */
package com.torsavio.hse28_2.furniture.Model

fun <T1: Any, T2: Any, R: Any> applyIfBothNonNull(p1: T1?, p2: T2?, block: ((T1, T2) -> R?)): R? {
    return when{
        p1 == null || p2 == null -> null

        else -> block.invoke(p1, p2)
    }
}
