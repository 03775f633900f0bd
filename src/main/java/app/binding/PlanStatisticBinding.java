/*
 * Binds the plan statistic screen: a fragment container, a loading overlay with progress bar, the
 * statistic RecyclerView, an included toolbar and a no-data message. inflate builds the layout and
 * passes it to bind, which resolves the six children in a fixed order. The toolbar is found as a
 * plain view and wrapped in its own ToolbarBinding. A missing child makes bind throw, naming its
 * id, and no partial binding is returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class PlanStatisticBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlLoading;

  @NonNull
  public final RecyclerView rvPlanStatistic;

  @NonNull
  public final ToolbarBinding toolBar;

  @NonNull
  public final TextView tvDataNotFound;

  /**
   * toolBar is a nested binding rather than a view; its root sits inside rootView.
   */
  public PlanStatisticBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flContainer, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rlLoading, @NonNull RecyclerView rvPlanStatistic,
      @NonNull ToolbarBinding toolBar, @NonNull TextView tvDataNotFound) {
    this.rootView = rootView;
    this.flContainer = flContainer;
    this.progressBar = progressBar;
    this.rlLoading = rlLoading;
    this.rvPlanStatistic = rvPlanStatistic;
    this.toolBar = toolBar;
    this.tvDataNotFound = tvDataNotFound;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanStatisticBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the inflated root, not the parent, reaches bind. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_member_plan_statistic_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanStatisticBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    missingId: {
      // The flContainer field is filled from the plan_statistic_fragment_container id, not an id
      // matching its name.
      id = R.id.plan_statistic_fragment_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rl_loading;
      RelativeLayout rlLoading = ViewBindings.findChildViewById(rootView, id);
      if (rlLoading == null) {
        break missingId;
      }

      id = R.id.rv_plan_statistic;
      RecyclerView rvPlanStatistic = ViewBindings.findChildViewById(rootView, id);
      if (rvPlanStatistic == null) {
        break missingId;
      }

      // The included toolbar is found by tool_bar_simple. If it is absent the exception names that
      // id, and tv_data_not_found is never searched.
      id = R.id.tool_bar_simple;
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // Wraps the included view so callers reach the toolbar through a ToolbarBinding instead of a
      // raw View.
      ToolbarBinding binding_toolBar = ToolbarBinding.bind(toolBar);

      id = R.id.tv_data_not_found;
      TextView tvDataNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotFound == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so any other root type fails here with
      // ClassCastException.
      return new PlanStatisticBinding((FrameLayout) rootView, flContainer, progressBar, rlLoading,
          rvPlanStatistic, binding_toolBar, tvDataNotFound);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
