/*
 * Holds the views of the place search screen under a RelativeLayout root: a search text field, a
 * back icon inside its own bar, and a RecyclerView of suggestions. inflate builds the layout and
 * calls bind, which finds the four children by id in order and throws if any of them is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class PlaceSearchBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText etSearch;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rlToolBarBack;

  @NonNull
  public final RecyclerView rvSuggestions;

  public PlaceSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText etSearch, @NonNull ImageView ivBack,
      @NonNull RelativeLayout rlToolBarBack, @NonNull RecyclerView rvSuggestions) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivBack = ivBack;
    this.rlToolBarBack = rlToolBarBack;
    this.rvSuggestions = rvSuggestions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new layout root, which bind needs; the parent gets it
    // afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_place_search_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceSearchBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so breaking out leaves it naming the view that was
    // not found; later ids are not checked.
    missingId: {
      id = R.id.etSearch;
      TextInputEditText etSearch = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rl_tool_bar_back;
      RelativeLayout rlToolBarBack = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlToolBarBack == null) {
        break missingId;
      }

      id = R.id.rvSuggestions;
      RecyclerView rvSuggestions = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvSuggestions == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws.
      return new PlaceSearchBinding((RelativeLayout) rootView, etSearch, ivBack, rlToolBarBack,
          rvSuggestions);
    }
    // The message gives the resource name of the missing id and not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
