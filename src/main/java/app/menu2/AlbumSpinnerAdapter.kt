/*
 * Supplies a spinner with album rows. The closed spinner shows only the selected album's name from
 * spinner_main. Each open drop-down row from spinner_dropdown shows the name, the media count and
 * a centre-cropped thumbnail loaded by Glide. Both views reuse the recycled view when one is
 * passed and inflate a new one otherwise.
 */
package app.menu2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.album.Album
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import hk.com.squarefoot.app.R

/**
 * The list must be non-null, or the !! throws NullPointerException. Resource id 0 is passed
 * because both views are inflated here rather than by ArrayAdapter.
 */
class AlbumSpinnerAdapter(ctx: Context, albumlist: List<Album>?) : ArrayAdapter<Album>(ctx, 0, albumlist!!) {
    override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
        val albumItem = getItem(position)

        val view = recycledView ?: LayoutInflater.from(context).inflate(
            R.layout.spinner_dropdown,
            parent,
            false
        )

        view.findViewById<TextView>(R.id.tv_spinner_dropdown_ablum_name).apply {
            text = albumItem?.name
        }
        if (albumItem != null) {
            albumItem.mediaCount.let { count ->
                view.findViewById<TextView>(R.id.tv_spinner_dropdown_ablum_desc).apply {
                    // Set on every bind, so the count shows whatever visibility the layout or a
                    // recycled row had before.
                    visibility = View.VISIBLE
                    text = count.toString()
                }
            }
        }
        view.findViewById<ImageView>(R.id.iv_spinner_dropdown_ablum_image).apply {
            // The same drawable is the placeholder while loading and the fallback on error, which
            // includes a null thumbnail URI or a null item.
            Glide.with(context)
                .load(albumItem?.thumbnailUri)
                .apply(
                    RequestOptions()
                        .centerCrop()
                )
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .centerCrop()
                .into(this)

        }

        return view
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        val albumItem = getItem(position)

        val view = recycledView ?: LayoutInflater.from(context).inflate(
            R.layout.spinner_main,
            parent,
            false
        )

        view.findViewById<TextView>(R.id.tv_spinner_main).apply {
            text = albumItem?.name
        }

        return view
    }
}
