// Stand-in for LargeImage (me.relex.largeimage, not served here): only the members this app and its copied library files call.
package me.relex.largeimage

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface LoadingViewProvider {
    fun createLoadingView(context: Context, container: ViewGroup): View
    fun progress(progress: Int)
}
