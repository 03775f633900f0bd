/*
 * Abstract data binding base for a pull-to-refresh list screen. The screen has a header toolbar
 * include, a recycler view, a progress bar, an empty-state frame with text, and an action button.
 * Subclasses bind the BasicViewModel held in mViewModel through setViewModel. The static inflate
 * methods build the binding from the cash coupon transfer layout, and ViewDataBinding's layout
 * mapping supplies the concrete subclass.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

import hk.com.squarefoot.app.R;

public abstract class ListBindingBase extends ViewDataBinding {
    @NonNull
    public final Button actionButton;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final FrameLayout emptyFrame;

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the included toolbar's own binding, so header views are reached through it rather than
     * as direct fields of this class.
     */
    @NonNull
    public final ToolbarBinding headerBinding;

    @NonNull
    public final TextView emptyText;

    /**
     * Null until a value is set, and setViewModel accepts null, so readers must handle a missing
     * view model.
     */
    @Bindable
    public BasicViewModel mViewModel;

    public ListBindingBase(Object bindingComponent, View root, int localFieldCount,
                                 @NonNull Button actionButton,
                                 @NonNull FrameLayout contentFrame,
                                 @NonNull FrameLayout emptyFrame,
                                 @NonNull RelativeLayout rootLayout,
                                 @NonNull ProgressBar progressBar,
                                 @NonNull RecyclerView recyclerView,
                                 @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                 @NonNull ToolbarBinding headerBinding,
                                 @NonNull TextView emptyText) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.contentFrame = contentFrame;
        this.emptyFrame = emptyFrame;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.headerBinding = headerBinding;
        this.emptyText = emptyText;
    }

    public abstract void setViewModel(@Nullable BasicViewModel viewModel);

    @NonNull
    public static ListBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Uses the binding component returned by androidx.databinding.DataBindingUtil.getDefaultComponent().
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        // The cast assumes the layout maps to a ListBindingBase subclass. The view is attached to
        // parent only when attachToParent is true, and bindingComponent is passed through
        // unchanged, null included.
        return (ListBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_cash_coupon_transfer_view_controller, parent, attachToParent, bindingComponent);
    }
}
