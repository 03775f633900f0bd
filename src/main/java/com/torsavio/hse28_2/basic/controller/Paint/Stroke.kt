/*
 * Holds one drawn line's color, width and the Path DrawView keeps extending.
 */
package com.torsavio.hse28_2.basic.controller.Paint

import android.graphics.Path

class Stroke(var color: Int, var strokeWidth: Int, var path: Path)
