/*
 * Wraps the cash coupon fragment layout in a data-binding object. Its public fields hold the
 * inflated views, and mVm holds the bound BasicViewModel. Callers get an instance from either
 * inflate method, which passes the layout resource to ViewDataBinding.inflateInternal, and then
 * supply the model with setVm.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

public abstract class CashCouponViewControllerBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final FrameLayout bodyLayout;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final RecyclerView productMessageContractRequest;

  @NonNull
  public final SwipeRefreshLayout productMessageContractRequestSwipeRefresh;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final TextView toolbarTitle;

  @Bindable
  public BasicViewModel mVm;

  public CashCouponViewControllerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, FrameLayout adLayout, FrameLayout bodyLayout, RelativeLayout content,
      ProgressBar loader, RecyclerView productMessageContractRequest,
      SwipeRefreshLayout productMessageContractRequestSwipeRefresh, ToolbarBinding toolbarLayout,
      TextView toolbarTitle) {
    // The superclass receives the root view and local field count before any view field is
    // assigned. Every view field is final, so this constructor is the only place one can be set.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.adLayout = adLayout;
    this.bodyLayout = bodyLayout;
    this.content = content;
    this.loader = loader;
    this.productMessageContractRequest = productMessageContractRequest;
    this.productMessageContractRequestSwipeRefresh = productMessageContractRequestSwipeRefresh;
    this.toolbarLayout = toolbarLayout;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Abstract here, so the body comes from the concrete subclass that inflateInternal returns.
   */
  public abstract void setVm(@Nullable BasicViewModel vm);

  @NonNull
  public static CashCouponViewControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, so this overload differs from the next only in where
    // the component comes from.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CashCouponViewControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on this layout resource being bound to this class; root and attachToRoot are
    // passed through unchanged.
    return (CashCouponViewControllerBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_cash_coupon_view_controller, root, attachToRoot, component);
  }
}
