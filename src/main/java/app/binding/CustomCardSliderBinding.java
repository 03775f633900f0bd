/*
 * Wraps a card-slider item whose root is a LinearLayout. It looks up an image container, a
 * discount image, a discount layout and a title text beneath the root. bind returns only when all
 * four are present; otherwise it throws a NullPointerException naming the first missing ID.
 * inflate creates the view from detail_custom_card_slider and passes it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;

public final class CustomCardSliderBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final FrameLayout imageContainer;

    @NonNull
    public final ImageView discountImage;

    @NonNull
    public final RelativeLayout discountLayout;

    @NonNull
    public final TextView titleText;

    public CustomCardSliderBinding(@NonNull LinearLayout root, @NonNull FrameLayout imageContainer,
                                   @NonNull ImageView discountImage, @NonNull RelativeLayout discountLayout,
                                   @NonNull TextView titleText) {
        this.root = root;
        this.imageContainer = imageContainer;
        this.discountImage = discountImage;
        this.discountLayout = discountLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CustomCardSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lends its layout params to the inflated root; nothing is attached yet.
        View root = inflater.inflate(R.layout.detail_custom_card_slider, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // unchecked.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomCardSliderBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            // The check order decides which ID is reported when several are missing. fl_imgCrl is
            // checked first and tv_title last, so a layout missing both img_discount and tv_title
            // reports img_discount.
            id = R.id.fl_imgCrl;
            FrameLayout imageContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (imageContainer == null) {
                break missingId;
            }

            id = R.id.img_discount;
            ImageView discountImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (discountImage == null) {
                break missingId;
            }

            id = R.id.rl_discount;
            RelativeLayout discountLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (discountLayout == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; any other root type throws
            // ClassCastException.
            return new CustomCardSliderBinding((LinearLayout) rootView, imageContainer, discountImage,
                    discountLayout, titleText);
        }
        // Reached only through a break, with id holding the first ID whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
