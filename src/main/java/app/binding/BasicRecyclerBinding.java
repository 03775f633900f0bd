/*
 * Declares the views and view model slot of a simpler list screen. The screen has a refreshable
 * RecyclerView, a back-to-top button, an empty-list text and a container frame. Subclasses supply
 * the binding logic that fills them.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel;

public abstract class BasicRecyclerBinding extends ViewDataBinding {

    /**
     * Null until a subclass or caller assigns it. No setter is declared at this level.
     */
    @Bindable
    public BasicViewModel mViewModel;
    @NonNull
    public final Button btnTop;
    @NonNull
    public final FrameLayout flContainer;
    @NonNull
    public final RecyclerView rvList;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final TextView tvEmpty;

    /**
     * The five views are stored as given, and _localFieldCount reaches ViewDataBinding unchanged.
     */
    public BasicRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   @NonNull Button btnTop,
                                   @NonNull FrameLayout flContainer,
                                   @NonNull RecyclerView rvList,
                                   @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                   @NonNull TextView tvEmpty) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTop = btnTop;
        this.flContainer = flContainer;
        this.rvList = rvList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvEmpty = tvEmpty;
    }
}
