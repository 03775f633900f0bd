/*
 * Holds references to a screen layout's root, two frame containers, a nested toolbar binding, a
 * recycler view and a swipe-refresh layout. bind looks them up in a fixed order and throws a
 * NullPointerException naming the first ID not found; the toolbar is found as a plain view and
 * wrapped by ToolbarBinding.bind before the remaining lookups run. inflate builds the layout and
 * defers all lookups to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class LearnMoreDetailBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout detailContainer;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public LearnMoreDetailBinding(@NonNull FrameLayout root, @NonNull FrameLayout detailContainer,
      @NonNull FrameLayout loadingContainer, @NonNull ToolbarBinding toolbar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.root = root;
    this.detailContainer = detailContainer;
    this.loadingContainer = loadingContainer;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static LearnMoreDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true makes the method add the view itself after inflation, so parent must not
    // be null then.
    View root = inflater.inflate(R.layout.fragment_learn_more_detail_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LearnMoreDetailBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so that a missing view can be reported by name.
    int id;
    // id always holds the ID of the lookup in progress, so the code after this block can name
    // whichever view was missing.
    missingId: {
      id = R.id.fl_learn_more_detail_container;
      FrameLayout detailContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailContainer == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.learn_more_detail_toolbar;
      // The toolbar is taken as a plain View because it is handed whole to ToolbarBinding.bind
      // rather than stored directly.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before the recycler view and swipe-refresh lookups, so those are not reached until
      // the toolbar has been wrapped.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.rv_learn_more_detail;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh_detail;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new LearnMoreDetailBinding((FrameLayout) rootView, detailContainer, loadingContainer,
          binding_toolbar, recyclerView, swipeRefresh);
    }
    // getResourceName gives the full package:type/entry form, so a missing rv_learn_more_detail is
    // reported with its package and id type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
