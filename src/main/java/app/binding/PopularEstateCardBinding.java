/*
 * Binds the popular_estate_card layout: inflate builds the tree, and bind finds five required
 * children under the LinearLayout root. These are a material card, a constraint layout, and views
 * for the estate title, list and location. bind returns an immutable holder, or throws naming the
 * first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class PopularEstateCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  /**
   * Backed by the view with id linearLayout2, which is looked up as a ConstraintLayout; the field
   * name does not follow that id.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout estateTitleLayout;

  @NonNull
  public final LinearLayout popularEstatesList;

  @NonNull
  public final TextView estateLocation;

  public PopularEstateCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout estateTitleLayout,
      @NonNull LinearLayout popularEstatesList, @NonNull TextView estateLocation) {
    this.rootView = rootView;
    this.card = card;
    this.contentLayout = contentLayout;
    this.estateTitleLayout = estateTitleLayout;
    this.popularEstatesList = popularEstatesList;
    this.estateLocation = estateLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopularEstateCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the parent's layout params but leaves attaching to
    // attachToParent, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.popular_estate_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopularEstateCardBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the error below.
    int id;
    // A break from any check leaves id set to the view not found; for example, a layout without
    // ll_estate_title passes card and linearLayout2, then exits with id equal to
    // R.id.ll_estate_title.
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.ll_estate_title;
      LinearLayout estateTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (estateTitleLayout == null) {
        break missingId;
      }

      id = R.id.ll_popular_estates_list;
      LinearLayout popularEstatesList = ViewBindings.findChildViewById(rootView, id);
      if (popularEstatesList == null) {
        break missingId;
      }

      id = R.id.tv_estate_loc;
      TextView estateLocation = ViewBindings.findChildViewById(rootView, id);
      if (estateLocation == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
      return new PopularEstateCardBinding((LinearLayout) rootView, card, contentLayout,
          estateTitleLayout, popularEstatesList, estateLocation);
    }
    // Only a break reaches here; the exception message carries the full resource name of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
