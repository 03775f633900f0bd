/*
 * Gives typed access to the views of one picture_gallery_list_row: a flexbox of tags, an icon text
 * link and a title inside a LinearLayout root. inflate creates the row and passes it to bind. bind
 * resolves the three children and builds the binding, or throws naming the first one that is
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class PictureGalleryRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FlexboxLayout tagsList;

  @NonNull
  public final IconicsTextView askNowLink;

  @NonNull
  public final TextView itemTitle;

  public PictureGalleryRowBinding(@NonNull LinearLayout rootView,
      @NonNull FlexboxLayout tagsList, @NonNull IconicsTextView askNowLink,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.tagsList = tagsList;
    this.askNowLink = askNowLink;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;

  }

  @NonNull
  public static PictureGalleryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The row is inflated unattached so that the returned view is the row itself; the caller's
    // parent, for example a list, can still supply layout params. root must be non-null if
    // attachToRoot is true.
    View rootView = inflater.inflate(R.layout.picture_gallery_list_row, root, false);
    if (attachToRoot) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  @NonNull
  public static PictureGalleryRowBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so on a break it identifies the missing child. Lookups
    // run in the order tags, link, title, and stop at the first null.
    missingId: {
      id = R.id.fl_tags_list;
      FlexboxLayout tagsList = ViewBindings.findChildViewById(rootView, id);
      if (tagsList == null) {
        break missingId;
      }

      id = R.id.itv_askNowLink;
      IconicsTextView askNowLink = ViewBindings.findChildViewById(rootView, id);
      if (askNowLink == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; otherwise ClassCastException is
      // thrown here.
      return new PictureGalleryRowBinding((LinearLayout) rootView, tagsList, askNowLink,
          itemTitle);
    }
    // Builds a readable package:id/name from the id that failed, e.g. one ending in
    // id/tv_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
