/*
 * Abstract data-binding holder for a list screen. It keeps references to a top button, a list
 * container, a progress bar, a RecyclerView inside a swipe-to-refresh layout and a not-found text,
 * plus a bindable view model that subclasses set through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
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

public abstract class BankOffersListBinding extends ViewDataBinding {

    @NonNull
    public final Button btnTop;

    @NonNull
    public final RelativeLayout listTable;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView tvDataNotFound;

    @Bindable
    public BasicViewModel vm;

    /**
     * _localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from it.
     * The view arguments are stored exactly as given.
     */
    public BankOffersListBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnTop, RelativeLayout listTable, ProgressBar progressBar, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView tvDataNotFound) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTop = btnTop;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvDataNotFound = tvDataNotFound;
    }

    public abstract void setViewModel(@Nullable BasicViewModel vm);

}
