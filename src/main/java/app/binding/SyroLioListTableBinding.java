/*
 * Binds a list screen whose root FrameLayout holds two buttons, a loading frame, a list container,
 * a progress bar, a recycler view, a swipe refresh layout and a text view. inflate creates the
 * layout and passes it to bind. bind searches eight child ids in a fixed order and returns a
 * binding only when all eight are found. The first missing id stops the search and is reported by
 * resource name in a NullPointerException; each field is final and set once in the constructor.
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

public final class SyroLioListTableBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button btnSort;

  @NonNull
  public final Button btnTop;


  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final RelativeLayout listContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvServiceApartment;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvDataNotFound;

  public SyroLioListTableBinding(@NonNull FrameLayout rootView, @NonNull Button btnSort,
      @NonNull Button btnTop, @NonNull FrameLayout flLoading,
      @NonNull RelativeLayout listContainer, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvServiceApartment, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.btnSort = btnSort;
    this.btnTop = btnTop;
    this.flLoading = flLoading;
    this.listContainer = listContainer;
    this.progressBar = progressBar;
    this.rvServiceApartment = rvServiceApartment;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyroLioListTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the addView below decides attachment; attachToParent true
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_service_apt_list_table_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyroLioListTableBinding bind(@NonNull View rootView) {
    // When a view is missing, id names it in the exception below.
    int id;
    // A break lands after the block with id naming the failed lookup; for instance, if btnSort and
    // btnTop exist but fl_loading does not, the last five lookups are skipped and the message
    // names fl_loading.
    missingId: {
      id = R.id.btnSort;
      Button btnSort = (Button) ViewBindings.findChildViewById(rootView, R.id.btnSort);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btnTop;
      Button btnTop = (Button) ViewBindings.findChildViewById(rootView, R.id.btnTop);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_loading);
      if (flLoading == null) {
        break missingId;
      }

      // The view with id listTable is stored in the field listContainer, so the id in the error
      // message differs from the field name.
      id = R.id.listTable;
      RelativeLayout listContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.listTable);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_service_apartment;
      // Like the other casts here, this throws ClassCastException when the id belongs to a view of
      // another type; only a missing view yields null.
      RecyclerView rvServiceApartment = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_service_apartment);
      if (rvServiceApartment == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.swipeRefreshLayout);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_data_not_found);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // Reached only when all eight views are non-null; the root must be a FrameLayout for getRoot
      // to return it, or the cast throws.
      return new SyroLioListTableBinding((FrameLayout) rootView, btnSort, btnTop, flLoading,
          listContainer, progressBar, rvServiceApartment, swipeRefreshLayout, tvDataNotFound);
    }
    // getResourceName expands the numeric value kept in id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
