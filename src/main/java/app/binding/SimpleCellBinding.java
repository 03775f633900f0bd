/*
 * Abstract data-binding base for a simple cell holding a container frame, an image, a toggle
 * button, title and subtitle texts, and the bindable view model that a concrete subclass applies
 * through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.simple.viewmodel.SimpleCellViewModel;

public abstract class SimpleCellBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ToggleButton toggleButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    @Bindable
    public SimpleCellViewModel mViewModel;

    /**
     * The first three arguments go to ViewDataBinding; the five views are kept in final fields for
     * the binding's lifetime.
     */
    public SimpleCellBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout container, ImageView imageView, ToggleButton toggleButton, TextView titleText, TextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.imageView = imageView;
        this.toggleButton = toggleButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * Accepts null, as the annotation allows, so the cell can be left without a model.
     */
    public abstract void setViewModel(@Nullable SimpleCellViewModel viewModel);
}
