/*
 * Binds the buy/rent filter header and gives typed access to its reset and search icons,
 * horizontal menu, buy/rent/new radio group and back-button container. Only bind is offered, so
 * the caller supplies a root that is already inflated. bind resolves all five children in order or
 * throws, naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class BuyRentFilterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivToolBarReset;

  @NonNull
  public final ImageView ivToolBarSearch;

  @NonNull
  public final LinearLayout llHorizontalMenu;

  @NonNull
  public final RadioGroup rgBuyRentNew;

  @NonNull
  public final RelativeLayout toolBarBack;

  /**
   * Stores the references unchanged; bind passes only views it actually found.
   */
  public BuyRentFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivToolBarReset,
      @NonNull ImageView ivToolBarSearch, @NonNull LinearLayout llHorizontalMenu,
      @NonNull RadioGroup rgBuyRentNew, @NonNull RelativeLayout toolBarBack) {
    this.rootView = rootView;
    this.ivToolBarReset = ivToolBarReset;
    this.ivToolBarSearch = ivToolBarSearch;
    this.llHorizontalMenu = llHorizontalMenu;
    this.rgBuyRentNew = rgBuyRentNew;
    this.toolBarBack = toolBarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyRentFilterBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out with id still set to that view's id, and later views are not
    // searched. For example, a layout lacking rg_buy_rent_new gets an exception naming it, even if
    // tool_bar_back exists.
    missingId: {
      id = R.id.iv_tool_bar_reset;
      ImageView ivToolBarReset = ViewBindings.findChildViewById(rootView, id);
      if (ivToolBarReset == null) {
        break missingId;
      }

      id = R.id.iv_tool_bar_search;
      ImageView ivToolBarSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivToolBarSearch == null) {
        break missingId;
      }

      id = R.id.ll_horizontal_menu;
      LinearLayout llHorizontalMenu = ViewBindings.findChildViewById(rootView, id);
      if (llHorizontalMenu == null) {
        break missingId;
      }

      id = R.id.rg_buy_rent_new;
      RadioGroup rgBuyRentNew = ViewBindings.findChildViewById(rootView, id);
      if (rgBuyRentNew == null) {
        break missingId;
      }

      id = R.id.tool_bar_back;
      RelativeLayout toolBarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolBarBack == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so any other root type fails here with
      // ClassCastException.
      return new BuyRentFilterBinding((LinearLayout) rootView, ivToolBarReset, ivToolBarSearch,
          llHorizontalMenu, rgBuyRentNew, toolBarBack);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
