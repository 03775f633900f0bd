package app.form2

import android.view.View
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

/** The row's root view (the finder's getRootView is generic, so Kotlin gives it no property form). */
val ViewFinder.rootView: View get() = getRootView()
