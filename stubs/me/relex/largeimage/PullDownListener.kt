// Stand-in for LargeImage (me.relex.largeimage, not served here): only the members this app and its copied library files call.
package me.relex.largeimage

interface PullDownListener {
    fun onDragPercent(percent: Float)
    fun onPullDownConfirm()
}
