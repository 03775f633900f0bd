/*
 * Abstract data-binding holder for the cash coupon usage record screen, with loading, empty and
 * list views, an included toolbar binding and a bindable view model. The static inflate methods
 * inflate that layout through the data-binding runtime. The runtime returns a concrete generated
 * subclass, which is where setViewModel is implemented.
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

public abstract class CashCouponUsageRecordBinding extends ViewDataBinding {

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
    public final RelativeLayout emptyLayout;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The included layout comes with its own binding object, so its views are reached through
     * includedToolbar rather than as fields of this class.
     */
    @NonNull
    public final ToolbarBinding includedToolbar;

    @NonNull
    public final TextView tvDataNotFound;

    @Bindable
    public BasicViewModel vm;

    public CashCouponUsageRecordBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnTop, FrameLayout flLoading, RelativeLayout listTable, ProgressBar progressBar, RecyclerView recyclerView, RelativeLayout emptyLayout, SwipeRefreshLayout swipeRefreshLayout, ToolbarBinding includedToolbar, TextView tvDataNotFound) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTop = btnTop;
        this.flLoading = flLoading;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.includedToolbar = includedToolbar;
        this.tvDataNotFound = tvDataNotFound;
    }

    public abstract void setViewModel(@Nullable BasicViewModel vm);

    @NonNull
    public static CashCouponUsageRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component from DataBindingUtil, which is null unless the
        // app has set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CashCouponUsageRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the data-binding mapper returns a binding of
        // another type for this layout. attachToRoot decides whether the inflated view is added to
        // root.
        return (CashCouponUsageRecordBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_cash_coupon_usage_record, root, attachToRoot, component);
    }
}
