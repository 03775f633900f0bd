/*
 * Binds the real-name registration form layout: bind finds a loading frame, a fragment container
 * frame, a RecyclerView and an included toolbar under the FrameLayout root. It wraps the toolbar
 * root in its own ToolbarBinding and returns a holder of all four, or throws naming the first id
 * not found.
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

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class RealNameRegisFormBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout realNameRegisFormFragmentContainer;

  @NonNull
  public final RecyclerView realNameRegisFormRecyclerView;

  /**
   * A nested binding rather than a view; the toolbar's own child views are reached through it.
   */
  @NonNull
  public final ToolbarBinding realNameRegisFormToolbar;

  public RealNameRegisFormBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flLoading,
      @NonNull FrameLayout realNameRegisFormFragmentContainer,
      @NonNull RecyclerView realNameRegisFormRecyclerView,
      @NonNull ToolbarBinding realNameRegisFormToolbar) {
    this.rootView = rootView;
    this.flLoading = flLoading;
    this.realNameRegisFormFragmentContainer = realNameRegisFormFragmentContainer;
    this.realNameRegisFormRecyclerView = realNameRegisFormRecyclerView;
    this.realNameRegisFormToolbar = realNameRegisFormToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RealNameRegisFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_real_name_regis_form_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealNameRegisFormBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the error below.
    int id;
    // id tracks the current lookup; if real_name_regis_form_recyclerView is absent after both
    // frames were found, the break leaves id at that value and the message reports it.
    missingId: {
      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.real_name_regis_form_fragment_container;
      FrameLayout realNameRegisFormFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (realNameRegisFormFragmentContainer == null) {
        break missingId;
      }

      id = R.id.real_name_regis_form_recyclerView;
      RecyclerView realNameRegisFormRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (realNameRegisFormRecyclerView == null) {
        break missingId;
      }

      id = R.id.real_name_regis_form_toolbar;
      // The include's root is fetched as a plain View because ToolbarBinding.bind takes the root
      // of the included layout, not a typed widget.
      View realNameRegisFormToolbar = ViewBindings.findChildViewById(rootView, id);
      if (realNameRegisFormToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_realNameRegisFormToolbar = ToolbarBinding.bind(realNameRegisFormToolbar);

      // The toolbar comes last, so reaching this line means every lookup succeeded; the root must
      // be a FrameLayout for the cast.
      return new RealNameRegisFormBinding((FrameLayout) rootView, flLoading,
          realNameRegisFormFragmentContainer, realNameRegisFormRecyclerView,
          binding_realNameRegisFormToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
