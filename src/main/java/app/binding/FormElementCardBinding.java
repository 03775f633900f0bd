/*
 * Wraps the form_element_card layout: a LinearLayout root holding a MaterialCardView and a cover
 * ImageView. inflate creates the view tree and hands it to bind, which looks up both children and
 * either returns a holder of the three views or throws an exception naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;

public final class FormElementCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView imgPropertyCover;

  public FormElementCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card,
      @NonNull ImageView imgPropertyCover) {
    this.rootView = rootView;
    this.card = card;
    this.imgPropertyCover = imgPropertyCover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormElementCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the root afterwards lets the layout's own root be returned;
    // if attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.form_element_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormElementCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.img_property_cover;
      ImageView imgPropertyCover = ViewBindings.findChildViewById(rootView, id);
      if (imgPropertyCover == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails here with ClassCastException.
      return new FormElementCardBinding((LinearLayout) rootView, card, imgPropertyCover);
    }
    // id still holds the lookup that failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
