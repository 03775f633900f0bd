/*
 * Declares the views and the view model slot of a list screen. The screen has a swipe-to-refresh
 * RecyclerView, a progress bar, a back-to-top button, an empty-data message and the RelativeLayout
 * holding them. Concrete subclasses supply setViewModel and the binding logic that reads
 * mViewModel, so this type cannot be used on its own.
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

public abstract class BasicListFragmentBinding2 extends ViewDataBinding {

    /**
     * Starts as null. Subclasses read this field when they push data into the views.
     */
    @Bindable
    public BasicViewModel mViewModel;
    @NonNull
    public final Button btnTop;
    @NonNull
    public final RelativeLayout listTable;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView rvList;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final TextView tvDataNotFound;

    /**
     * _localFieldCount goes to ViewDataBinding as the number of observable slots the subclass may
     * register. The six views are stored exactly as passed in.
     */
    public BasicListFragmentBinding2(Object _bindingComponent, View _root, int _localFieldCount,
                                        @NonNull Button btnTop,
                                        @NonNull RelativeLayout listTable,
                                        @NonNull ProgressBar progressBar,
                                        @NonNull RecyclerView rvList,
                                        @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                        @NonNull TextView tvDataNotFound) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTop = btnTop;
        this.listTable = listTable;
        this.progressBar = progressBar;
        this.rvList = rvList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvDataNotFound = tvDataNotFound;
    }

    public abstract void setViewModel(@Nullable BasicViewModel viewModel);
}
