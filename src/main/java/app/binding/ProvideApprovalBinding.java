/*
 * Gives typed access to the views of the fragment_provide_approval layout, including a toolbar
 * that has its own binding class. inflate creates the layout and hands its root to bind. bind
 * resolves the loading overlay, a fragment container, the toolbar, a list and a tip text in that
 * order, and wraps the toolbar view with ToolBarTitleWithSubBinding.bind. The result exposes the
 * toolbar as a nested binding rather than a plain view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class ProvideApprovalBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Holds the nested binding for the toolbar, not the toolbar view; its views are reached through
   * this object.
   */
  @NonNull
  public final ToolBarTitleWithSubBinding toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tipText;

  /**
   * Expects the toolbar already wrapped in its binding. bind is the path that checks every view
   * for null first.
   */
  public ProvideApprovalBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout loadingLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull ToolBarTitleWithSubBinding toolbar,
      @NonNull RecyclerView recyclerView, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;

  }

  @NonNull
  public static ProvideApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflated unattached so the layout's own root is returned for bind; it is added to root only
    // on request, which then must be non-null.
    View rootView = inflater.inflate(R.layout.fragment_provide_approval, root, false);
    if (attachToRoot) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  @NonNull
  public static ProvideApprovalBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break leaves id naming the first view that is absent.
    // Later views are not searched after that point.
    missingId: {
      id = R.id.fl_loading;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.provide_approval_form_fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.provide_approval_form_toolbar;
      // The toolbar is fetched as a plain View because its typed access comes from the nested
      // binding built just below.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a real view.
      ToolBarTitleWithSubBinding binding_toolbar = ToolBarTitleWithSubBinding.bind(toolbar);

      id = R.id.rv_provide_approval_form_recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; another root type throws
      // ClassCastException.
      return new ProvideApprovalBinding((FrameLayout) rootView, loadingLayout, fragmentContainer,
          binding_toolbar, recyclerView, tipText);
    }
    // Turns the failing id into its package:id/name for the message, for example one ending in
    // id/tipTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
