/*
 * Holds the views of a new properties cell together with a bindable view model field, for a
 * subclass to fill in with binding logic. The constructor passes the framework arguments to
 * ViewDataBinding and stores seventeen view references, which stay fixed for the life of the
 * binding. Nothing here reads or writes viewModel; any binding of it to these views lives in a
 * subclass.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.newproperties.viewmodel.NewPropertiesCellVM;

/**
 * Data binding base for a new properties cell, bound to a {@link NewPropertiesCellVM}.
 */
public abstract class NewPropertiesCellBinding extends ViewDataBinding {

@NonNull
public final FrameLayout rootContainer;
@NonNull
public final ImageView thumbnailImage;
@NonNull
public final LinearLayout priceLayout;
@NonNull
public final LinearLayout detailLayout;
@NonNull
public final LinearLayout actionLayout;
/**
 * A ToggleButton keeps its own checked state, separate from anything held in viewModel.
 */
@NonNull
public final ToggleButton favoriteToggle;
@NonNull
public final TextView titleText;
@NonNull
public final TextView districtText;
@NonNull
public final TextView priceText;
@NonNull
public final TextView areaText;
@NonNull
public final TextView sizeText;
@NonNull
public final TextView typeText;
@NonNull
public final TextView statusText;
@NonNull
public final TextView dateText;
@NonNull
public final TextView tagText;
@NonNull
public final TextView countText;
@NonNull
public final TextView extraText;
@Bindable
public NewPropertiesCellVM viewModel;

    // The constructor for receiving ViewDataBinding values
    public NewPropertiesCellBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            FrameLayout rootContainer,
            ImageView thumbnailImage,
            LinearLayout priceLayout,
            LinearLayout detailLayout,
            LinearLayout actionLayout,
            ToggleButton favoriteToggle,
            TextView titleText,
            TextView districtText,
            TextView priceText,
            TextView areaText,
            TextView sizeText,
            TextView typeText,
            TextView statusText,
            TextView dateText,
            TextView tagText,
            TextView countText,
            TextView extraText
      ) {
        // localFieldCount sets how many observable sources ViewDataBinding tracks for this
        // binding.
        super(bindingComponent, root, localFieldCount);
        // Views are stored in parameter order. Eleven TextViews come in a row, so a caller passing
        // them in another order would compile yet show text in the wrong places.
        this.rootContainer = rootContainer;
        this.thumbnailImage = thumbnailImage;
        this.priceLayout = priceLayout;
        this.detailLayout = detailLayout;
        this.actionLayout = actionLayout;
        this.favoriteToggle = favoriteToggle;
        this.titleText = titleText;
        this.districtText = districtText;
        this.priceText = priceText;
        this.areaText = areaText;
        this.sizeText = sizeText;
        this.typeText = typeText;
        this.statusText = statusText;
        this.dateText = dateText;
        this.tagText = tagText;
        this.countText = countText;
        this.extraText = extraText;
    }

}
