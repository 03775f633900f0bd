/*
 * Holds references to a layout's root and five child views: a card, an image, an inner container
 * and two text views. inflate builds the layout and passes it to bind, which looks up the children
 * in a fixed order and stops at the first one missing, throwing a NullPointerException with that
 * ID's resource name. Only when all five are found is the binding built, with the root cast to
 * LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class ImageCarouselPropertyItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView propertyCover;

  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView saleableArea;

  public ImageCarouselPropertyItemBinding(@NonNull LinearLayout root,
      @NonNull MaterialCardView card, @NonNull ImageView propertyCover,
      @NonNull ConstraintLayout linearLayout2, @NonNull TextView price,
      @NonNull TextView saleableArea) {
    this.root = root;
    this.card = card;
    this.propertyCover = propertyCover;
    this.linearLayout2 = linearLayout2;
    this.price = price;
    this.saleableArea = saleableArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageCarouselPropertyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only after inflation, and only when attachToParent is true; a
    // null parent in that case fails at addView.
    View root = inflater.inflate(R.layout.image_carousel_property_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageCarouselPropertyItemBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so that a missing view can be reported by name.
    int id;
    // Example: if both img_property_cover and tv_price are missing, the block breaks at
    // img_property_cover and only that name appears in the exception.
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.img_property_cover;
      ImageView propertyCover = ViewBindings.findChildViewById(rootView, id);
      if (propertyCover == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      // The declared type drives the cast from findChildViewById, so the view under linearLayout2
      // must be a ConstraintLayout or a ClassCastException follows.
      ConstraintLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.tv_saleable_area;
      TextView saleableArea = ViewBindings.findChildViewById(rootView, id);
      if (saleableArea == null) {
        break missingId;
      }

      // Requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ImageCarouselPropertyItemBinding((LinearLayout) rootView, card, propertyCover,
          linearLayout2, price, saleableArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
