/*
 * Abstract base that holds the views of a list layout with an included toolbar, plus a view model
 * slot. It only stores the views it receives and passes component, root and nonBindingFields to
 * ViewDataBinding; subclasses supply setViewModel and the binding logic.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

abstract public class BasicViewBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    final public RelativeLayout topLayout;
    @NonNull
    final public RelativeLayout contentLayout;
    @NonNull
    final public RecyclerView recyclerView;
    @NonNull
    final public SwipeRefreshLayout swipeRefresh;
    @NonNull
    final public ToolbarBinding includedLayout;
    @NonNull
    final public TextView emptyText;
    @Bindable
    public BasicViewModel viewModel;

    /**
     * nonBindingFields goes unchanged to ViewDataBinding as the number of observed local fields.
     */
    public BasicViewBinding(Object component, View root, int nonBindingFields, RelativeLayout topLayout, RelativeLayout contentLayout, RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh, ToolbarBinding includedLayout, TextView emptyText) {
        super(component, root, nonBindingFields);
        this.topLayout = topLayout;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.includedLayout = includedLayout;
        this.emptyText = emptyText;
    }

    abstract public void setViewModel(@Nullable BasicViewModel viewModel);
}
