/*
 * Holds references to the views of one main_menu_item layout, rooted at a LinearLayout: two
 * FrameLayouts, an icon ImageView and a name TextView. inflate creates the tree and calls bind.
 * bind resolves each child by ID, then returns the binding or throws naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class MainMenuItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout flCell;

  @NonNull
  public final FrameLayout flIcon;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tvName;

  public MainMenuItemBinding(@NonNull LinearLayout rootLayout, @NonNull FrameLayout flCell,
      @NonNull FrameLayout flIcon, @NonNull ImageView imgIcon, @NonNull TextView tvName) {
    this.rootLayout = rootLayout;
    this.flCell = flCell;
    this.flIcon = flIcon;
    this.imgIcon = imgIcon;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MainMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the item's own root, and the parent only supplies layout parameters.
    // attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.main_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order fl_cell, fl_icon, img_icon, tv_name. If fl_icon and tv_name were
    // both absent, the error names fl_icon, because the break at the first gap skips the rest.
    missingId: {
      id = R.id.fl_cell;
      FrameLayout flCell = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flCell == null) {
        break missingId;
      }

      id = R.id.fl_icon;
      FrameLayout flIcon = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flIcon == null) {
        break missingId;
      }

      id = R.id.img_icon;
      ImageView imgIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new MainMenuItemBinding((LinearLayout) rootView, flCell, flIcon, imgIcon, tvName);
    }
    // Turns the numeric ID left in id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
