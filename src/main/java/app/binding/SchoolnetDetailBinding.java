/*
 * Gives typed access to the views of the fragment_schoolnet_detail_view_controller layout: a
 * FrameLayout root with a loading frame, a share row, a RecyclerView, a fragment container, a
 * swipe-refresh layout and an included toolbar. The toolbar is exposed as its own ToolbarBinding
 * rather than a plain view. bind looks up each child by id in order and throws, naming the first
 * id not found.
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
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class SchoolnetDetailBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final LinearLayout llDetailShare;

  @NonNull
  public final RecyclerView rvSchoolnetDetail;

  @NonNull
  public final FrameLayout schoolnetDetailFragmentContainer;

  /**
   * A nested binding, not a view. Its root is the view found under the schoolnet_detail_toolbar
   * id.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public SchoolnetDetailBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flLoading,
      @NonNull LinearLayout llDetailShare, @NonNull RecyclerView rvSchoolnetDetail,
      @NonNull FrameLayout schoolnetDetailFragmentContainer, @NonNull ToolbarBinding toolbar,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.flLoading = flLoading;
    this.llDetailShare = llDetailShare;
    this.rvSchoolnetDetail = rvSchoolnetDetail;
    this.schoolnetDetailFragmentContainer = schoolnetDetailFragmentContainer;
    this.toolbar = toolbar;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchoolnetDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachToParent true then needs a non-null parent for the addView
    // call.
    View root = inflater.inflate(R.layout.fragment_schoolnet_detail_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchoolnetDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the view that was missing.
    missingId: {
      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.ll_detail_share;
      LinearLayout llDetailShare = ViewBindings.findChildViewById(rootView, id);
      if (llDetailShare == null) {
        break missingId;
      }

      id = R.id.rv_schoolnet_detail;
      RecyclerView rvSchoolnetDetail = ViewBindings.findChildViewById(rootView, id);
      if (rvSchoolnetDetail == null) {
        break missingId;
      }

      id = R.id.schoolnet_detail_fragment_container;
      FrameLayout schoolnetDetailFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (schoolnetDetailFragmentContainer == null) {
        break missingId;
      }

      id = R.id.schoolnet_detail_toolbar;
      // Looked up as a plain View because it is only handed on to ToolbarBinding.bind, which gives
      // access to the toolbar's own children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped as soon as it is found, before swipeRefresh_detail is looked up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The swipeRefresh field is filled from the swipeRefresh_detail id, so the field name does
      // not match the id.
      id = R.id.swipeRefresh_detail;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new SchoolnetDetailBinding((FrameLayout) rootView, flLoading, llDetailShare,
          rvSchoolnetDetail, schoolnetDetailFragmentContainer, binding_toolbar, swipeRefresh);
    }
    // getResourceName gives the failed id's full resource name, which becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
