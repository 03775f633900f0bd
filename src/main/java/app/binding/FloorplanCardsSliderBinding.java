/*
 * Holds typed references to the views of the floorplan cards slider layout: a LinearLayout root
 * with an image frame, a spinner row holding block and state spinners, a no-record message, a
 * gallery label and a title. inflate builds the view tree and hands its root to bind. bind looks
 * up each child by ID and passes them all to the constructor, and the object then only exposes
 * them as final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding class for the floorplan cards slider layout.
 */
public final class FloorplanCardsSliderBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout imageFrame;

    @NonNull
    public final LinearLayout spinnerLayout;

    @NonNull
    public final Spinner blockSpinner;

    @NonNull
    public final Spinner stateSpinner;

    @NonNull
    public final TextView noRecordText;

    @NonNull
    public final IconicsTextView galleryText;

    @NonNull
    public final TextView titleText;

    public FloorplanCardsSliderBinding(@NonNull LinearLayout rootView,
                                        @NonNull FrameLayout imageFrame,
                                        @NonNull LinearLayout spinnerLayout,
                                        @NonNull Spinner blockSpinner,
                                        @NonNull Spinner stateSpinner,
                                        @NonNull TextView noRecordText,
                                        @NonNull IconicsTextView galleryText,
                                        @NonNull TextView titleText) {
        this.rootView = rootView;
        this.imageFrame = imageFrame;
        this.spinnerLayout = spinnerLayout;
        this.blockSpinner = blockSpinner;
        this.stateSpinner = stateSpinner;
        this.noRecordText = noRecordText;
        this.galleryText = galleryText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FloorplanCardsSliderBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the layout's own root rather
        // than the parent; attaching is then done by hand, so bind always receives the right view.
        View root = inflater.inflate(R.layout.detail_floorplan_cards_slider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FloorplanCardsSliderBinding bind(@NonNull View rootView) {
        int id;
        // The do-while(false) acts as a breakable block: a missing view breaks out to the single
        // throw below, and id still holds the ID that was being looked up at that moment.
        do {
        id = R.id.fl_imgCrl;
        android.widget.FrameLayout imageFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (imageFrame == null) {
            break ;
        }
        id = R.id.ll_spinner;
        android.widget.LinearLayout spinnerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (spinnerLayout == null) {
            break ;
        }
        id = R.id.spinner_block;
        android.widget.Spinner blockSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
        if (blockSpinner == null) {
            break ;
        }
        id = R.id.spinner_state;
        android.widget.Spinner stateSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
        if (stateSpinner == null) {
            break ;
        }
        id = R.id.tv_estate_no_record;
        android.widget.TextView noRecordText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (noRecordText == null) {
            break ;
        }
        id = R.id.tv_pic_gallery;
        com.mikepenz.iconics.view.IconicsTextView galleryText = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
        if (galleryText == null) {
            break ;
        }
        id = R.id.tv_title;
        android.widget.TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            break ;
        }

        // Casts the root to LinearLayout, so bind only accepts a view tree whose root has that
        // type; any other root fails here with a ClassCastException.
        return new FloorplanCardsSliderBinding((LinearLayout) rootView, imageFrame, spinnerLayout,
                blockSpinner, stateSpinner, noRecordText, galleryText, titleText);
        } while(false);

        // Reached only after a break, and it names the first lookup that came back null; a layout
        // lacking both spinner_state and tv_title fails naming spinner_state.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
