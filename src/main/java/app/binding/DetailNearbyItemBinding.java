/*
 * Binds the nearby-items strip on a detail page: a horizontal RecyclerView with left and right
 * scroll arrows inside a container layout. inflate builds the strip from its layout and passes it
 * to bind. bind finds the four children in a fixed order and throws, naming the first missing one,
 * rather than returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class DetailNearbyItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivScrollLeft;

  @NonNull
  public final ImageView ivScrollRight;

  @NonNull
  public final LinearLayout llNearItem;

  @NonNull
  public final RecyclerView rvHorizontalMenu;

  public DetailNearbyItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivScrollLeft,
      @NonNull ImageView ivScrollRight, @NonNull LinearLayout llNearItem,
      @NonNull RecyclerView rvHorizontalMenu) {
    this.rootView = rootView;
    this.ivScrollLeft = ivScrollLeft;
    this.ivScrollRight = ivScrollRight;
    this.llNearItem = llNearItem;
    this.rvHorizontalMenu = rvHorizontalMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailNearbyItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the inflated root itself is returned for bind. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.detail_nearby_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailNearbyItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // The ids differ from the field names: img_scroll_left and img_scroll_right feed ivScrollLeft
    // and ivScrollRight, and rv_horizontal_menu_item feeds rvHorizontalMenu. If img_scroll_right
    // is absent, the exception names it and ll_near_item is never checked.
    missingId: {
      id = R.id.img_scroll_left;
      ImageView ivScrollLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivScrollLeft == null) {
        break missingId;
      }

      id = R.id.img_scroll_right;
      ImageView ivScrollRight = ViewBindings.findChildViewById(rootView, id);
      if (ivScrollRight == null) {
        break missingId;
      }

      id = R.id.ll_near_item;
      LinearLayout llNearItem = ViewBindings.findChildViewById(rootView, id);
      if (llNearItem == null) {
        break missingId;
      }

      id = R.id.rv_horizontal_menu_item;
      RecyclerView rvHorizontalMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvHorizontalMenu == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a strip with any other root type fails here with
      // ClassCastException.
      return new DetailNearbyItemBinding((LinearLayout) rootView, ivScrollLeft, ivScrollRight,
          llNearItem, rvHorizontalMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
