package com.torsavio.hse28_2.member

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The phone's picture gallery (MediaStore's images) holding one photo, which a form's picker lists and uploads. */
class TestGallery : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED))
            .apply { addRow(arrayOf<Any>(1L, "Camera", 1_700_000_000L)) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (unreadable) throw java.io.FileNotFoundException("unreadable: $uri")
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(picture ?: byteArrayOf(-1, -40, -1, -32, 0, 16, -1, -39)); deleteOnExit() }
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** While true the gallery's photo cannot be read (its upload fails). */
        var unreadable = false

        /** The photo's bytes where a test draws its own (a plain JPEG otherwise). */
        var picture: ByteArray? = null

        /** The shown views under [v], [v] first. */
        fun views(v: View?): List<View> = when {
            v == null || v.visibility != View.VISIBLE -> emptyList()
            v is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) }
            else -> listOf(v)
        }

        fun withText(v: View?, text: String) = views(v).filter { it is TextView && it.text.toString().trim() == text }

        /** Adds the gallery's photo with a form's picture button [add]: Photo, the photo in [host]'s picker, Confirm; it uploads. */
        fun pickPhoto(host: Fragment, add: View) {
            var button = add
            while (!button.hasOnClickListeners()) button = button.parent as View
            button.performClick()
            tapDialogButton(host.getString(R.string.common_picture))
            // The picker: its camera tile, then the gallery's photo.
            val picker = AppStart.waitFor { host.childFragmentManager.fragments.filterIsInstance<PickerFragment>().firstOrNull()?.view }
            val grid = AppStart.waitFor { views(picker).filterIsInstance<RecyclerView>().firstOrNull()?.takeIf { it.childCount > 1 } }
            assertNotNull("the picker shows no photo", grid)
            grid!!.getChildAt(grid.childCount - 1).performClick()
            withText(picker, host.getString(R.string.common_confirm)).first().performClick()
            AppStart.waitFor(1_000) { null }
        }

        /** Puts the gallery on the phone and lets the app read it. */
        fun install() {
            unreadable = false
            picture = null
            Robolectric.setupContentProvider(TestGallery::class.java, MediaStore.AUTHORITY)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
    }
}
