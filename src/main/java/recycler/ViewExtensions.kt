/*
 * Helpers for sizing views and showing carousel images. The dp and sp converters scale an Int by
 * the display metrics. getSnapPosition passes the view chosen by h to Z. All three loadImage
 * overloads end in loadImageInternal, which builds one Glide request.
 */
package recycler

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.s_2
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl

/**
 * The scaled float is truncated, so 3 dp at a density of 1.5 gives 4, not 5.
 */
fun Int.dpToPx(context: Context): Int = TypedValue.applyDimension(
  TypedValue.COMPLEX_UNIT_DIP,
  toFloat(),
  context.resources.displayMetrics
).toInt()

fun Int.spToPx(context: Context): Int = TypedValue.applyDimension(
  TypedValue.COMPLEX_UNIT_SP,
  toFloat(),
  context.resources.displayMetrics
).toInt()

fun s_2.getSnapPosition(layoutManager: RecyclerView.LayoutManager?): Int {
  if (layoutManager == null) {
    return RecyclerView.NO_POSITION
  }
  // The result is NO_POSITION when there is no layout manager or when h finds no view.
  val snapView = h(layoutManager) ?: return RecyclerView.NO_POSITION
  return layoutManager.Z(snapView)
}

fun ImageView.loadImage(item: CarouselItem) = loadImageInternal(
  item,
  placeholderDrawable = null,
  placeholderDrawableResourceId = null
)

fun ImageView.loadImage(item: CarouselItem, @DrawableRes placeholderDrawableResourceId: Int) =
  loadImageInternal(item, placeholderDrawable = null, placeholderDrawableResourceId = placeholderDrawableResourceId)

fun ImageView.loadImage(item: CarouselItem, placeholderDrawable: Drawable?) =
  loadImageInternal(item, placeholderDrawable, placeholderDrawableResourceId = null)

private fun ImageView.loadImageInternal(
  item: CarouselItem,
  placeholderDrawable: Drawable?,
  @DrawableRes placeholderDrawableResourceId: Int?
) {
  val requestManager = Glide.with(context.applicationContext)

  // Headers take priority: an item with headers loads through a GlideUrl, and image is used only
  // when both the URL and the headers are null.
  var requestBuilder = when {
    item.imageUrl != null && item.headers == null -> requestManager.load(item.imageUrl)
    item.headers != null -> requestManager.load(getGlideUrl(item))
    else -> requestManager.load(item.image)
  }

  // A non-null drawable goes to b0 and the resource id is then ignored; when both are null, no
  // placeholder is set.
  placeholderDrawable?.let {
    requestBuilder = requestBuilder.b0(placeholderDrawable)
  } ?: placeholderDrawableResourceId?.let {
    requestBuilder = requestBuilder.a0(placeholderDrawableResourceId)
  }

  requestBuilder.into(this)
}

/**
 * Builds a [GlideUrl] so that the item's headers are sent with the request.
 */
private fun getGlideUrl(item: CarouselItem) = GlideUrl(item.imageUrl.toString()) { item.headers }
