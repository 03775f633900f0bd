/*
 * Holds references to the views of a toolbar actions layout rooted at a LinearLayout: three
 * ImageViews, a LinearLayout group, a RelativeLayout and two TextViews. It offers bind but no
 * inflate, so it wraps a view tree that already exists. bind resolves each child by ID in order,
 * then returns the binding or throws naming the first missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class ToolbarActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView ivToolBarFav;

  @NonNull
  public final ImageView ivToolBarReset;

  @NonNull
  public final ImageView ivToolBarVisited;

  @NonNull
  public final LinearLayout linearFavHisReset;

  @NonNull
  public final RelativeLayout toolBarBack;

  @NonNull
  public final TextView toolBarBuyRentTag;

  @NonNull
  public final TextView toolBarSearch;

  /**
   * Three ImageViews and two TextViews share types, so argument order matters. A swap compiles but
   * wires fields to the wrong views.
   */
  public ToolbarActionsBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView ivToolBarFav,
      @NonNull ImageView ivToolBarReset, @NonNull ImageView ivToolBarVisited,
      @NonNull LinearLayout linearFavHisReset, @NonNull RelativeLayout toolBarBack,
      @NonNull TextView toolBarBuyRentTag, @NonNull TextView toolBarSearch) {
    this.rootLayout = rootLayout;
    this.ivToolBarFav = ivToolBarFav;
    this.ivToolBarReset = ivToolBarReset;
    this.ivToolBarVisited = ivToolBarVisited;
    this.linearFavHisReset = linearFavHisReset;
    this.toolBarBack = toolBarBack;
    this.toolBarBuyRentTag = toolBarBuyRentTag;
    this.toolBarSearch = toolBarSearch;
  }

  /**
   * Returns the view handed to bind, cast to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ToolbarActionsBinding bind(@NonNull View rootView) {
    int id;
    // id records each ID before its lookup, so a break reports the right one. If iv_tool_bar_reset
    // and tool_bar_search were both absent, the error names iv_tool_bar_reset because it is
    // checked earlier.
    missingId: {
      id = R.id.iv_tool_bar_fav;
      ImageView ivToolBarFav = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivToolBarFav == null) {
        break missingId;
      }

      id = R.id.iv_tool_bar_reset;
      ImageView ivToolBarReset = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivToolBarReset == null) {
        break missingId;
      }

      id = R.id.iv_tool_bar_visited;
      ImageView ivToolBarVisited = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivToolBarVisited == null) {
        break missingId;
      }

      id = R.id.linear_fav_his_reset;
      LinearLayout linearFavHisReset = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearFavHisReset == null) {
        break missingId;
      }

      id = R.id.tool_bar_back;
      RelativeLayout toolBarBack = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolBarBack == null) {
        break missingId;
      }

      id = R.id.tool_bar_buyRent_tag;
      TextView toolBarBuyRentTag = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toolBarBuyRentTag == null) {
        break missingId;
      }

      id = R.id.tool_bar_search;
      TextView toolBarSearch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toolBarSearch == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The view passed in must itself be a
      // LinearLayout, or the cast throws ClassCastException.
      return new ToolbarActionsBinding((LinearLayout) rootView, ivToolBarFav, ivToolBarReset,
          ivToolBarVisited, linearFavHisReset, toolBarBack, toolBarBuyRentTag, toolBarSearch);
    }
    // getResourceName converts the failing numeric ID to package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
