/*
 * Gives typed access to the eight views of the furniture list table screen, whose root is a
 * FrameLayout. inflate builds the layout unattached, optionally adds it to the parent, then calls
 * bind. bind finds each view in a fixed order and either returns a complete binding or throws an
 * exception naming the first ID it could not find.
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
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class FurnitureListTableBinding implements ViewBinding {
  /**
   * bind casts the view it is given to FrameLayout, so this layout's top element must be one.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnSort;

  @NonNull
  public final Button btnTop;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final RelativeLayout listTable;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvDataNotFound;

  /**
   * Performs no checks, and only bind guarantees non-null arguments. btnSort and btnTop share a
   * type, as do rootView and flLoading, so swapping either pair in a call would still compile.
   */
  public FurnitureListTableBinding(@NonNull FrameLayout rootView, @NonNull Button btnSort,
      @NonNull Button btnTop, @NonNull FrameLayout flLoading, @NonNull RelativeLayout listTable,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnSort = btnSort;
    this.btnTop = btnTop;
    this.flLoading = flLoading;
    this.listTable = listTable;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FurnitureListTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout root rather than the
    // parent, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_furniture_list_table_view_controller, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FurnitureListTableBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id left at the failing ID, skipping the return
    // and reaching the exception below.
    missingId: {
      // With several views absent, the first in this order is reported. For example, btn_sort is
      // named before tv_data_not_found.
      id = R.id.btnSort;
      Button btnSort = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btnTop;
      Button btnTop = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.listTable;
      RelativeLayout listTable = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (listTable == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast requires a FrameLayout root.
      return new FurnitureListTableBinding((FrameLayout) rootView, btnSort, btnTop, flLoading,
          listTable, progressBar, recyclerView, swipeRefreshLayout, tvDataNotFound);
    }
    // Turns the numeric ID into its resource name, so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping the @NonNull return type true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
