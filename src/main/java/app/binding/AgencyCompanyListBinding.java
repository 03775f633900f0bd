/*
 * Gives typed access to the views of the fragment_agency_company_list_view_controller layout.
 * inflate builds the layout and passes its root to bind. bind looks up each of the seven required
 * children by id and only builds an instance when every one is found. The fields are final and set
 * once in the constructor, so callers read views straight from the binding instead of searching
 * the tree again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class AgencyCompanyListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button topButton;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final RelativeLayout listLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView dataNotFoundText;

  public AgencyCompanyListBinding(@NonNull FrameLayout rootView, @NonNull Button topButton,
      @NonNull FrameLayout loadingLayout, @NonNull RelativeLayout listLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView dataNotFoundText) {
    this.rootView = rootView;
    this.topButton = topButton;
    this.loadingLayout = loadingLayout;
    this.listLayout = listLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.dataNotFoundText = dataNotFoundText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;

  }

  @NonNull
  public static AgencyCompanyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than the parent, which bind needs; the view is then added by hand. root must be non-null
    // whenever attachToRoot is true, or addView throws NullPointerException.
    View rootView = inflater.inflate(R.layout.fragment_agency_company_list_view_controller, root, false);
    if (attachToRoot) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  @NonNull
  public static AgencyCompanyListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it still holds the id of the first view that
    // was not found, and no later lookups run.
    missingId: {
      id = R.id.btnTop;
      Button topButton = ViewBindings.findChildViewById(rootView, id);
      if (topButton == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.listTable;
      RelativeLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView dataNotFoundText = ViewBindings.findChildViewById(rootView, id);
      if (dataNotFoundText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here instead of reaching the missing-view path.
      return new AgencyCompanyListBinding((FrameLayout) rootView, topButton, loadingLayout,
          listLayout, progressBar, recyclerView, swipeRefresh, dataNotFoundText);
    }
    // getResourceName turns the numeric id into a package:id/name string for the message. For
    // example, a missing list ends with id/rv_list. An id that has no resource entry would make
    // this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
