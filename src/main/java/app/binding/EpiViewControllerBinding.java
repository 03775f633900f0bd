/*
 * Holds references to the views of the fragment_epi_view_controller layout, rooted at a
 * FrameLayout: a fragment container, a loading frame, a LinearLayout, a RecyclerView inside
 * swipe-to-refresh, and an included toolbar wrapped as a ToolbarBinding. inflate creates the tree
 * and calls bind. bind resolves each child by ID in a fixed order, then either returns a complete
 * binding or throws naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class EpiViewControllerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final FrameLayout epiFragmentContainer;

  /**
   * Held as a ToolbarBinding, so the toolbar's own child views are reached through this field.
   */
  @NonNull
  public final ToolbarBinding epiToolbar;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final LinearLayout llDetailShare;

  @NonNull
  public final RecyclerView rvEpi;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshEpi;

  /**
   * Performs no checks; only the bind path confirms that every argument was found.
   */
  public EpiViewControllerBinding(@NonNull FrameLayout rootLayout,
      @NonNull FrameLayout epiFragmentContainer, @NonNull ToolbarBinding epiToolbar,
      @NonNull FrameLayout flLoading, @NonNull LinearLayout llDetailShare,
      @NonNull RecyclerView rvEpi, @NonNull SwipeRefreshLayout swipeRefreshEpi) {
    this.rootLayout = rootLayout;
    this.epiFragmentContainer = epiFragmentContainer;
    this.epiToolbar = epiToolbar;
    this.flLoading = flLoading;
    this.llDetailShare = llDetailShare;
    this.rvEpi = rvEpi;
    this.swipeRefreshEpi = swipeRefreshEpi;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static EpiViewControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself. Attaching afterwards by hand requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_epi_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpiViewControllerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the missing view's ID for the error below.
    missingId: {
      id = R.id.epi_fragment_container;
      FrameLayout epiFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (epiFragmentContainer == null) {
        break missingId;
      }

      id = R.id.epi_toolbar;
      View epiToolbar = ViewBindings.findChildViewById(rootView, id);
      if (epiToolbar == null) {
        break missingId;
      }
      // This runs before the remaining lookups. A failure inside ToolbarBinding.bind therefore
      // surfaces before fl_loading, ll_detail_share, rv_epi or swipeRefresh_epi are checked.
      ToolbarBinding binding_epiToolbar = ToolbarBinding.bind(epiToolbar);

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.ll_detail_share;
      LinearLayout llDetailShare = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDetailShare == null) {
        break missingId;
      }

      id = R.id.rv_epi;
      RecyclerView rvEpi = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvEpi == null) {
        break missingId;
      }

      id = R.id.swipeRefresh_epi;
      SwipeRefreshLayout swipeRefreshEpi = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshEpi == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The root must be a FrameLayout, or the cast
      // throws ClassCastException.
      return new EpiViewControllerBinding((FrameLayout) rootView, epiFragmentContainer,
          binding_epiToolbar, flLoading, llDetailShare, rvEpi, swipeRefreshEpi);
    }
    // Names the first ID that failed, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
