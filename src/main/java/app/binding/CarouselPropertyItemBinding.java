/*
 * Gives typed access to the card, the cover image, a ConstraintLayout and three text views of one
 * carousel item layout. inflate builds the layout and passes its root to bind. bind finds six
 * children by id in order and returns a filled binding only when every lookup succeeds. The first
 * missing id stops the search and is reported by resource name in a NullPointerException, so no
 * partly filled binding is returned.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;

public final class CarouselPropertyItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView imgPropertyCover;

  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final TextView tvCatName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSaleableArea;

  public CarouselPropertyItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView card, @NonNull ImageView imgPropertyCover,
      @NonNull ConstraintLayout linearLayout2, @NonNull TextView tvCatName,
      @NonNull TextView tvPrice, @NonNull TextView tvSaleableArea) {
    this.rootView = rootView;
    this.card = card;
    this.imgPropertyCover = imgPropertyCover;
    this.linearLayout2 = linearLayout2;
    this.tvCatName = tvCatName;
    this.tvPrice = tvPrice;
    this.tvSaleableArea = tvSaleableArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CarouselPropertyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so layout params come from parent while
    // attaching happens below; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.image_carousel_property_item_catname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarouselPropertyItemBinding bind(@NonNull View rootView) {
    // When a view is missing, id names it in the exception below.
    int id;
    // A break leaves id set to the failed lookup; for example, if img_property_cover is absent,
    // tv_catName and the later ids are never searched and the message names img_property_cover.
    missingId: {
      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.card);
      if (card == null) {
        break missingId;
      }

      id = R.id.img_property_cover;
      ImageView imgPropertyCover = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_property_cover);
      if (imgPropertyCover == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      // The field named linearLayout2 holds a ConstraintLayout, so the cast here follows the
      // view's type, not its name.
      ConstraintLayout linearLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayout2);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.tv_catName;
      TextView tvCatName = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_catName);
      if (tvCatName == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_price);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_saleable_area;
      TextView tvSaleableArea = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_saleable_area);
      if (tvSaleableArea == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views; the root itself must be a LinearLayout
      // or the cast throws.
      return new CarouselPropertyItemBinding((LinearLayout) rootView, card, imgPropertyCover,
          linearLayout2, tvCatName, tvPrice, tvSaleableArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
