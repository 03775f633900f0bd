/*
 * Binds the navigation header of a detail page, whose only required child is a flexbox of
 * navigation items. inflate creates the layout and passes it to bind, which throws naming the id
 * if the flexbox is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;

public final class DetailNavigationsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FlexboxLayout lbNavigations;

  public DetailNavigationsBinding(@NonNull LinearLayout rootView,
      @NonNull FlexboxLayout lbNavigations) {
    this.rootView = rootView;
    this.lbNavigations = lbNavigations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailNavigationsBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the inflated root, not the parent, reaches bind. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.detail_header_navigations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailNavigationsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    missingId: {
      // The id looked up is detail_navigations, not one matching the field name lbNavigations, so
      // a change to that layout id must be made here.
      id = R.id.detail_navigations;
      FlexboxLayout lbNavigations = ViewBindings.findChildViewById(rootView, id);
      if (lbNavigations == null) {
        break missingId;
      }

      return new DetailNavigationsBinding((LinearLayout) rootView, lbNavigations);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
