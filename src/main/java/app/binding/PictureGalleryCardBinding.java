/*
 * Gives typed access to the views of the picture_gallery_card layout: a LinearLayout root
 * containing a MaterialCardView item card, two FrameLayouts, an ImageButton for preview play, four
 * ImageViews and a description TextView. inflate creates the layout, optionally adds it to the
 * parent and passes its root to bind. bind resolves nine children by id in a fixed order and
 * builds the binding only when all are found; otherwise it throws for the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class PictureGalleryCardBinding implements ViewBinding {
    @NonNull
    public final FrameLayout backgroundLayout;
    @NonNull
    public final MaterialCardView itemCard;
    @NonNull
    public final TextView descText;
    @NonNull
    public final FrameLayout imageInfoLayout;
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * Declared as ImageButton, so the lookup's cast throws ClassCastException if the layout's
     * img_preview_play view is a plain ImageView.
     */
    @NonNull
    public final ImageButton previewPlayButton;
    @NonNull
    public final ImageView picImage;
    @NonNull
    public final ImageView selectedAnimImage;
    @NonNull
    public final ImageView vrBackImage;
    @NonNull
    public final ImageView vrImage;

    /**
     * Parameters follow the root and then bind's lookup order, not the field order. Five of them
     * are ImageView or ImageButton, so swapping two still compiles but wires the wrong views, and
     * any reordering has to be matched in bind's call.
     */
    public PictureGalleryCardBinding(@NonNull LinearLayout rootLayout2, @NonNull FrameLayout backgroundLayout2, @NonNull FrameLayout imageInfoLayout2, @NonNull ImageButton previewPlayButton2, @NonNull ImageView vrImage2, @NonNull ImageView vrBackImage2, @NonNull ImageView picImage2, @NonNull ImageView selectedAnimImage2, @NonNull MaterialCardView itemCard2, @NonNull TextView descText2) {
        this.rootLayout = rootLayout2;
        this.backgroundLayout = backgroundLayout2;
        this.imageInfoLayout = imageInfoLayout2;
        this.previewPlayButton = previewPlayButton2;
        this.vrImage = vrImage2;
        this.vrBackImage = vrBackImage2;
        this.picImage = picImage2;
        this.selectedAnimImage = selectedAnimImage2;
        this.itemCard = itemCard2;
        this.descText = descText2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static PictureGalleryCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned view is the card's own root; with
        // attachToParent true the parent must be non-null.
        View root = inflater.inflate(R.layout.picture_gallery_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PictureGalleryCardBinding bind(@NonNull View rootView) {
        // Set to the id of the first child that can't be found; lookups after it are skipped.
        int missingId;
        // Lookup order fixes which id the error names: if both img_vr and tv_desc are missing,
        // only img_vr is reported.
        FrameLayout backgroundLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_backgroud);
        if (backgroundLayout2 == null) {
            missingId = R.id.fl_backgroud;
        } else {
            FrameLayout imageInfoLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_img_info);
            if (imageInfoLayout2 == null) {
                missingId = R.id.fl_img_info;
            } else {
                ImageButton previewPlayButton2 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.img_preview_play);
                if (previewPlayButton2 == null) {
                    missingId = R.id.img_preview_play;
                } else {
                    ImageView vrImage2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_vr);
                    if (vrImage2 == null) {
                        missingId = R.id.img_vr;
                    } else {
                        ImageView vrBackImage2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_vr_back);
                        if (vrBackImage2 == null) {
                            missingId = R.id.img_vr_back;
                        } else {
                            ImageView picImage2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_pic);
                            if (picImage2 == null) {
                                missingId = R.id.iv_pic;
                            } else {
                                ImageView selectedAnimImage2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_selected_anim);
                                if (selectedAnimImage2 == null) {
                                    missingId = R.id.iv_selected_anim;
                                } else {
                                    MaterialCardView itemCard2 = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.mc_item);
                                    if (itemCard2 == null) {
                                        missingId = R.id.mc_item;
                                    } else {
                                        TextView descText2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_desc);
                                        if (descText2 != null) {
                                            // Reached only when all nine lookups succeed. The root
                                            // is cast to LinearLayout, so a layout with another
                                            // root type throws ClassCastException here.
                                            return new PictureGalleryCardBinding((LinearLayout) rootView, backgroundLayout2, imageInfoLayout2, previewPlayButton2, vrImage2, vrBackImage2, picImage2, selectedAnimImage2, itemCard2, descText2);
                                        }
                                        missingId = R.id.tv_desc;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message uses getResourceName, so it shows the missing view's full resource name
        // rather than its number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }
}
