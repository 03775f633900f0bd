/*
 * Holds the views of the entrust property form screen: a FrameLayout root with an included
 * toolbar, a loading overlay and a RecyclerView. inflate creates the layout and passes it to bind,
 * which looks up each child by id in turn and throws on the first one that is missing.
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

public final class EntrustPropertyFormBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ToolBarTitleWithSubBinding entrustPropertyFormToolbar;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final RecyclerView rvForm;

  public EntrustPropertyFormBinding(@NonNull FrameLayout rootView,
      @NonNull ToolBarTitleWithSubBinding entrustPropertyFormToolbar, @NonNull FrameLayout flLoading,
      @NonNull RecyclerView rvForm) {
    this.rootView = rootView;
    this.entrustPropertyFormToolbar = entrustPropertyFormToolbar;
    this.flLoading = flLoading;
    this.rvForm = rvForm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntrustPropertyFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that root is the layout's own root and not the parent;
    // attaching is then done by hand.
    View root = inflater.inflate(R.layout.fragment_entrust_property_form_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntrustPropertyFormBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so when a break leaves this block, id
    // names the first view that was not found.
    missingId: {
      id = R.id.entrust_property_form_toolbar;
      View entrustPropertyFormToolbar = ViewBindings.findChildViewById(rootView, id);
      if (entrustPropertyFormToolbar == null) {
        break missingId;
      }
      // The include is bound before the remaining lookups; a missing view inside it is reported by
      // ToolBarTitleWithSubBinding.bind, not here.
      ToolBarTitleWithSubBinding binding_entrustPropertyFormToolbar = ToolBarTitleWithSubBinding.bind(entrustPropertyFormToolbar);

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.rv_form;
      RecyclerView rvForm = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvForm == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new EntrustPropertyFormBinding((FrameLayout) rootView, binding_entrustPropertyFormToolbar,
          flLoading, rvForm);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
