/*
 * Gives typed access to the views of a property slider card layout with a LinearLayout root. Its
 * children include a material card, a chip group, a flexbox, frame layouts, an image view, several
 * text views and a plain View. inflate creates the view from its layout and passes it to bind,
 * which finds seventeen required children by id in a fixed order. bind throws on the first absent
 * child, naming it. The object only keeps these references and sets no content itself.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PropertySliderCardBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final ChipGroup chgTags;

    @NonNull
    public final FrameLayout flPropertyCover;

    @NonNull
    public final FrameLayout flTagsList;

    @NonNull
    public final ImageView imgPropertyCover;

    @NonNull
    public final FlexboxLayout lbTagsList;

    /**
     * Found under the id linearLayout2 even though the view is a ConstraintLayout. The field name
     * and the id differ, so searching by either name alone misses the other.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LinearLayout llMore;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvMore;

    /**
     * IconicsTextView fields accept only that TextView subclass. bind casts to it and fails on a
     * plain TextView that has the same id.
     */
    @NonNull
    public final IconicsTextView tvPremiumTag;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final IconicsTextView tvSaleBuildAreaRoom;

    @NonNull
    public final TextView tvSuperTag;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTitleSub;

    @NonNull
    public final View vLine;

    /**
     * Takes the views in the same order bind finds them, with the root first, and stores them
     * without checks.
     */
    public PropertySliderCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card, @NonNull ChipGroup chgTags, @NonNull FrameLayout flPropertyCover, @NonNull FrameLayout flTagsList, @NonNull ImageView imgPropertyCover, @NonNull FlexboxLayout lbTagsList, @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout llMore, @NonNull TextView tvDesc, @NonNull TextView tvMore, @NonNull IconicsTextView tvPremiumTag, @NonNull TextView tvPrice, @NonNull IconicsTextView tvSaleBuildAreaRoom, @NonNull TextView tvSuperTag, @NonNull TextView tvTitle, @NonNull TextView tvTitleSub, @NonNull View vLine) {
        this.rootView = rootView;
        this.card = card;
        this.chgTags = chgTags;
        this.flPropertyCover = flPropertyCover;
        this.flTagsList = flTagsList;
        this.imgPropertyCover = imgPropertyCover;
        this.lbTagsList = lbTagsList;
        this.contentLayout = contentLayout;
        this.llMore = llMore;
        this.tvDesc = tvDesc;
        this.tvMore = tvMore;
        this.tvPremiumTag = tvPremiumTag;
        this.tvPrice = tvPrice;
        this.tvSaleBuildAreaRoom = tvSaleBuildAreaRoom;
        this.tvSuperTag = tvSuperTag;
        this.tvTitle = tvTitle;
        this.tvTitleSub = tvTitleSub;
        this.vLine = vLine;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout root given to the constructor, which callers use as the view to
        // attach or display.
        return rootView;
    }

    @NonNull
    public static PropertySliderCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false, so parent only supplies layout parameters. When
        // attachToParent is true, the view is added by addView below, which needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.property_slider_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PropertySliderCardBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break out of missingId, it names the view that
        // was not found.
        int id;
        missingId: {
            // The order of lookups decides which id is reported when several are missing. With
            // both tv_more and v_line absent, card through tv_desc are found, id becomes
            // R.id.tv_more, its lookup returns null, and the exception names tv_more.
            id = R.id.card;
            MaterialCardView card = (MaterialCardView)ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.chg_tags;
            ChipGroup chgTags = (ChipGroup)ViewBindings.findChildViewById(rootView, id);
            if (chgTags == null) {
                break missingId;
            }

            id = R.id.fl_property_cover;
            FrameLayout flPropertyCover = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
            if (flPropertyCover == null) {
                break missingId;
            }

            id = R.id.fl_tags_list;
            FrameLayout flTagsList = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
            if (flTagsList == null) {
                break missingId;
            }

            id = R.id.img_property_cover;
            ImageView imgPropertyCover = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (imgPropertyCover == null) {
                break missingId;
            }

            id = R.id.lb_tags_list;
            FlexboxLayout lbTagsList = (FlexboxLayout)ViewBindings.findChildViewById(rootView, id);
            if (lbTagsList == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            ConstraintLayout contentLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.ll_more;
            LinearLayout llMore = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (llMore == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView tvDesc = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tv_more;
            TextView tvMore = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvMore == null) {
                break missingId;
            }

            id = R.id.tv_premium_tag;
            IconicsTextView tvPremiumTag = (IconicsTextView)ViewBindings.findChildViewById(rootView, id);
            if (tvPremiumTag == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView tvPrice = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            id = R.id.tv_saleBuildArea_room;
            IconicsTextView tvSaleBuildAreaRoom = (IconicsTextView)ViewBindings.findChildViewById(rootView, id);
            if (tvSaleBuildAreaRoom == null) {
                break missingId;
            }

            id = R.id.tv_super_tag;
            TextView tvSuperTag = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvSuperTag == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_title_sub;
            TextView tvTitleSub = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvTitleSub == null) {
                break missingId;
            }

            id = R.id.v_line;
            // There is no cast here, so a view of any class carrying this id passes; only its
            // absence triggers the break.
            View vLine = ViewBindings.findChildViewById(rootView, id);
            if (vLine == null) {
                break missingId;
            }

            // The root cast throws ClassCastException unless the layout root is a LinearLayout.
            // Arguments follow the constructor's parameter order, where swapping two TextViews
            // would still compile but bind the wrong views.
            return new PropertySliderCardBinding((LinearLayout) rootView, card, chgTags,
                    flPropertyCover, flTagsList, imgPropertyCover, lbTagsList, contentLayout,
                    llMore, tvDesc, tvMore, tvPremiumTag, tvPrice, tvSaleBuildAreaRoom, tvSuperTag,
                    tvTitle, tvTitleSub, vLine);
        }
        // getResourceName gives the package-qualified name of the missing id, so the failure
        // points to the layout entry by name rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so a caller gets either all eighteen references, root
        // included, or none.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
