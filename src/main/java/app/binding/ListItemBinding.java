package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base data binding for a list item with a photo, title, price and area.
 */
public abstract class ListItemBinding extends ViewDataBinding {

    /**
     * The Photo view.
     */
    @NonNull
    public final ImageView photoView;

    /**
     * The Title text.
     */
    @NonNull
    public final TextView titleText;

    /**
     * The Price text.
     */
    @NonNull
    public final TextView priceText;

    /**
     * The Area text.
     */
    @NonNull
    public final TextView areaText;

    /**
     * The Root layout.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * The Progress bar.
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Instantiates a new list item binding.
     *
     * @param bindingComponent the binding component
     * @param root             the root
     * @param localFieldCount  the local field count
     * @param titleText        the title text
     * @param progressBar      the progress bar
     * @param photoView        the photo view
     * @param rootLayout       the root layout
     * @param priceText        the price text
     * @param areaText         the area text
     */
    public ListItemBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, ProgressBar progressBar, ImageView photoView,
                              RelativeLayout rootLayout,
                              TextView priceText, TextView areaText) {
        // The base class gets the component, the root view and the local field count; each
        // subclass decides that count.
        super(bindingComponent, root, localFieldCount);

        this.titleText = titleText;
        this.progressBar = progressBar;
        this.photoView = photoView;
        this.rootLayout = rootLayout;
        this.priceText = priceText;
        this.areaText = areaText;
    }
}
