/*
 * Wraps one inflated layout in a binding whose final fields hold the toolbar's nested binding, two
 * frame containers and a recycler view. inflate creates the layout and passes its root to bind.
 * bind looks up each required child by id in a fixed order and builds the object only when every
 * child is found. A missing child ends the lookup at once and raises a NullPointerException naming
 * that id, so callers get either every field filled or no binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class AuctionManageFormBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ToolBarTitleWithSubBinding auctionManageFormToolbar;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final RecyclerView rvAuctionManageForm;

  public AuctionManageFormBinding(@NonNull FrameLayout rootView,
      @NonNull ToolBarTitleWithSubBinding auctionManageFormToolbar, @NonNull FrameLayout flContainer,
      @NonNull FrameLayout flLoading, @NonNull RecyclerView rvAuctionManageForm) {
    this.rootView = rootView;
    this.auctionManageFormToolbar = auctionManageFormToolbar;
    this.flContainer = flContainer;
    this.flLoading = flLoading;
    this.rvAuctionManageForm = rvAuctionManageForm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuctionManageFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, and the view is added here instead when
    // attachToParent is true, so parent must then be non-null or addView is called on null.
    View root = inflater.inflate(R.layout.fragment_auction_manage_form_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuctionManageFormBinding bind(@NonNull View rootView) {
    // When a view is missing, id names it in the exception below.
    int id;
    // Any break out of this labeled block skips the constructor and falls through to the
    // exception, with id still holding the view looked up last; if both fl_container and
    // fl_loading are absent, only fl_container is named.
    missingId: {
      id = R.id.auction_manage_form_toolbar;
      View auctionManageFormToolbar = ViewBindings.findChildViewById(rootView, R.id.auction_manage_form_toolbar);
      if (auctionManageFormToolbar == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a view missing inside the toolbar is
      // reported from ToolBarTitleWithSubBinding even when later views here are also missing.
      ToolBarTitleWithSubBinding auctionManageFormToolbarBinding = ToolBarTitleWithSubBinding.bind(auctionManageFormToolbar);

      id = R.id.fl_container;
      FrameLayout flContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_container);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_loading);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.rv_auction_manage_form;
      RecyclerView rvAuctionManageForm = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_auction_manage_form);
      if (rvAuctionManageForm == null) {
        break missingId;
      }

      // The cast requires the bound root to be a FrameLayout; any other type throws
      // ClassCastException rather than the missing-view exception.
      return new AuctionManageFormBinding((FrameLayout) rootView, auctionManageFormToolbarBinding,
          flContainer, flLoading, rvAuctionManageForm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
