/*
 * Holds references to the views of the fragment_valuation_detail_view_controller layout, rooted at
 * a FrameLayout: three FrameLayouts including a loading frame, a LinearLayout, a RecyclerView and
 * an included toolbar. inflate creates the tree and calls bind. bind resolves each child by ID in
 * a fixed order and wraps the toolbar in its own binding. It then either returns a complete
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
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the valuation detail screen; its toolbar uses ToolBarTitleWithSubBinding, not
 * ToolbarBinding.
 */
public final class ValuationDetailViewControllerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final FrameLayout ffValuationDetailWebViewContainer;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout flValuationDetailContainer;

  @NonNull
  public final LinearLayout llCloudflareTurnstile;

  @NonNull
  public final RecyclerView rvValuationDetailForm;

  /**
   * Typed as ToolBarTitleWithSubBinding, so code that expects a ToolbarBinding cannot take this
   * field.
   */
  @NonNull
  public final ToolBarTitleWithSubBinding valuationDetailToolbar;

  /**
   * No checks happen here. Three adjacent parameters are FrameLayouts, so a swapped order would
   * still compile.
   */
  public ValuationDetailViewControllerBinding(@NonNull FrameLayout rootLayout,
      @NonNull FrameLayout ffValuationDetailWebViewContainer, @NonNull FrameLayout flLoading,
      @NonNull FrameLayout flValuationDetailContainer, @NonNull LinearLayout llCloudflareTurnstile,
      @NonNull RecyclerView rvValuationDetailForm, @NonNull ToolBarTitleWithSubBinding valuationDetailToolbar) {
    this.rootLayout = rootLayout;
    this.ffValuationDetailWebViewContainer = ffValuationDetailWebViewContainer;
    this.flLoading = flLoading;
    this.flValuationDetailContainer = flValuationDetailContainer;
    this.llCloudflareTurnstile = llCloudflareTurnstile;
    this.rvValuationDetailForm = rvValuationDetailForm;
    this.valuationDetailToolbar = valuationDetailToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ValuationDetailViewControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, which bind needs. The parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.fragment_valuation_detail_view_controller, parent, false);
    // Attaching is manual, so attachToParent true with a null parent fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValuationDetailViewControllerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID first, so a break leaves id naming the absent view.
    missingId: {
      id = R.id.ff_valuation_detail_webViewContainer;
      FrameLayout ffValuationDetailWebViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (ffValuationDetailWebViewContainer == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.fl_valuation_detail_container;
      FrameLayout flValuationDetailContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flValuationDetailContainer == null) {
        break missingId;
      }

      id = R.id.ll_cloudflare_turnstile;
      LinearLayout llCloudflareTurnstile = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llCloudflareTurnstile == null) {
        break missingId;
      }

      id = R.id.rv_valuation_detail_form;
      RecyclerView rvValuationDetailForm = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvValuationDetailForm == null) {
        break missingId;
      }

      id = R.id.valuation_detail_toolbar;
      // The toolbar is looked up last, so ToolBarTitleWithSubBinding.bind runs only once every
      // other child was found. Anything it throws passes straight out.
      View valuationDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (valuationDetailToolbar == null) {
        break missingId;
      }
      ToolBarTitleWithSubBinding binding_valuationDetailToolbar = ToolBarTitleWithSubBinding.bind(valuationDetailToolbar);

      // Reached only after all six lookups succeed. The root must be a FrameLayout, or the cast
      // throws ClassCastException.
      return new ValuationDetailViewControllerBinding((FrameLayout) rootView,
          ffValuationDetailWebViewContainer, flLoading, flValuationDetailContainer,
          llCloudflareTurnstile, rvValuationDetailForm, binding_valuationDetailToolbar);
    }
    // Builds the message from the resource name of whichever ID caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
