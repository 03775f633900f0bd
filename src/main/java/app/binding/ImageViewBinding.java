/*
 * Binds an image layout made of a root FrameLayout, an inner FrameLayout and a LargeDraweeView.
 * inflate creates the layout and calls bind, which finds fl_item and then pd_item and builds the
 * binding only if both exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

import me.relex.largeimage.LargeDraweeView;

public final class ImageViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flItem;

  @NonNull
  public final LargeDraweeView pdItem;

  public ImageViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flItem,
      @NonNull LargeDraweeView pdItem) {
    this.rootView = rootView;
    this.flItem = flItem;
    this.pdItem = pdItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation through addView, so it needs a non-null parent;
    // with false the view is returned unattached.
    View root = inflater.inflate(R.layout.image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageViewBinding bind(@NonNull View rootView) {
    // When a view is missing, id names it in the exception below.
    int id;
    // If fl_item is absent, pd_item is not searched and the NullPointerException names fl_item;
    // with both found, control returns before the message is built.
    missingId: {
      id = R.id.fl_item;
      FrameLayout flItem = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_item);
      if (flItem == null) {
        break missingId;
      }

      id = R.id.pd_item;
      LargeDraweeView pdItem = (LargeDraweeView) ViewBindings.findChildViewById(rootView, R.id.pd_item);
      if (pdItem == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of a different type throws.
      return new ImageViewBinding((FrameLayout) rootView, flItem, pdItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
