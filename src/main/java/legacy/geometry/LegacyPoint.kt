/*
 * Keeps the old LegacyPoint name usable as a deprecated Point subclass.
 */
package legacy.geometry

import geometry.Point

@Deprecated(
    message = "since 0.2. Use com.google.maps.android.geometry.Point instead.",
    replaceWith = ReplaceWith("com.google.maps.android.geometry.Point(x, y)")
)
/**
 * Adds no members. It only passes x and y to Point.
 */
class LegacyPoint(x: Double, y: Double) : Point(x, y)
