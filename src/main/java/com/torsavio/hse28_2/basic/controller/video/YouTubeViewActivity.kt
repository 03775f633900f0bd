/*
 * Activity that only inflates the activity_you_tube_view layout on creation. Its tag string is
 * exposed to Java as a plain field.
 */
package com.torsavio.hse28_2.basic.controller.video

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import hk.com.squarefoot.app.R

class YouTubeViewActivity: AppCompatActivity() {
    @JvmField
    val tag = "YouTubeVC"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube_view)
    }
}
