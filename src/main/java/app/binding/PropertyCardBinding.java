/*
 * Wraps a property card layout. Under a LinearLayout root it looks up a MaterialCardView, a cover
 * frame and image, a Flexbox tag list and a ConstraintLayout info block. It also binds six text
 * views, one of them an IconicsTextView, and a divider View: twelve children in all. bind checks
 * them one at a time in a fixed order and stops at the first absent ID with a NullPointerException
 * naming it, so a returned binding has all thirteen fields set. inflate creates the view from
 * property_card and passes it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PropertyCardBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    /**
     * Holds a child looked up by the card ID, separate from root; the LinearLayout root wraps it.
     */
    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final FrameLayout propertyCover;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final FlexboxLayout tagsList;

    /**
     * Found under linearLayout2 but typed as ConstraintLayout, so the element with that ID must be
     * a ConstraintLayout whatever its ID suggests.
     */
    @NonNull
    public final ConstraintLayout infoLayout;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView priceText;

    /**
     * Typed as IconicsTextView rather than TextView, so the element at tv_saleBuildArea_room must
     * be that class for the assignment in bind to succeed.
     */
    @NonNull
    public final IconicsTextView areaRoomText;

    @NonNull
    public final TextView superTagText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Held as a plain View from v_line; any view class satisfies it.
     */
    @NonNull
    public final View divider;

    public PropertyCardBinding(@NonNull LinearLayout root, @NonNull MaterialCardView card,
                               @NonNull FrameLayout propertyCover, @NonNull ImageView coverImage,
                               @NonNull FlexboxLayout tagsList, @NonNull ConstraintLayout infoLayout,
                               @NonNull TextView descriptionText, @NonNull TextView priceText,
                               @NonNull IconicsTextView areaRoomText, @NonNull TextView superTagText,
                               @NonNull TextView titleText, @NonNull TextView subtitleText,
                               @NonNull View divider) {
        this.root = root;
        this.card = card;
        this.propertyCover = propertyCover;
        this.coverImage = coverImage;
        this.tagsList = tagsList;
        this.infoLayout = infoLayout;
        this.descriptionText = descriptionText;
        this.priceText = priceText;
        this.areaRoomText = areaRoomText;
        this.superTagText = superTagText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PropertyCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false only applies the parent's layout params;
        // attachment is decided next.
        View root = inflater.inflate(R.layout.property_card, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it without
        // a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PropertyCardBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its ID for the exception below.
        int id;
        missingId: {
            // This is the first of twelve checks. Each sets id, looks the view up and breaks on
            // null, so the throw always reports the earliest missing ID in this order.
            id = R.id.card;
            MaterialCardView card = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.fl_property_cover;
            FrameLayout propertyCover = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (propertyCover == null) {
                break missingId;
            }

            id = R.id.img_property_cover;
            ImageView coverImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.lb_tags_list;
            FlexboxLayout tagsList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (tagsList == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            // The generic result of findChildViewById is cast to the declared type on assignment.
            // An element of another class with this ID therefore throws ClassCastException instead
            // of breaking out to the NullPointerException path.
            ConstraintLayout infoLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView descriptionText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView priceText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tv_saleBuildArea_room;
            IconicsTextView areaRoomText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (areaRoomText == null) {
                break missingId;
            }

            id = R.id.tv_super_tag;
            TextView superTagText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (superTagText == null) {
                break missingId;
            }

            // tv_title is also used by CustomCardSliderBinding. Each lookup searches only beneath
            // its own rootView, so the shared name does not cross layouts.
            id = R.id.tv_title;
            TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_title_sub;
            TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.v_line;
            View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; any other root type throws ClassCastException
            // here.
            return new PropertyCardBinding((LinearLayout) rootView, card, propertyCover, coverImage,
                    tagsList, infoLayout, descriptionText, priceText, areaRoomText, superTagText,
                    titleText, subtitleText, divider);
        }
        // Reached only through a break, with id holding the ID whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
