/*
 * Holds typed references to the views of the property_list_row layout so code filling a list row
 * can reach them without repeated lookups. inflate builds the view tree from that layout, can add
 * it to a parent, and passes it to bind. bind finds each of 61 required descendants by id, then
 * either hands them all, with the root, to the constructor or throws an exception that names the
 * first id it could not find. Every field is final and set once in the constructor, and getRoot
 * returns the top-level RelativeLayout that the caller puts on screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.flexbox.FlexboxLayout;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import me.relex.circleindicator.CircleIndicator2;

/**
 * Implements ViewBinding so generic code can get the row's top view through getRoot; inflate and
 * bind are the two factories here, and both end in the public constructor.
 */
public final class PropertyListRowBinding implements ViewBinding {
    /**
     * The row's top-level view: bind casts the view it receives to RelativeLayout and passes that
     * same object here, so getRoot returns exactly the view that was searched.
     */
    @NonNull public final RelativeLayout root;

    /**
     * Found under root by id cb_detail_fav; like every field after it, bind has checked this
     * reference to be non-null before constructing the object.
     */
    @NonNull public final CheckBox cbDetailFav;

    /**
     * Found by id custom_indicator; bind's typed assignment requires that view to be a
     * CircleIndicator2.
     */
    @NonNull public final CircleIndicator2 customIndicator;

    @NonNull public final FrameLayout flDetailFav;

    @NonNull public final FrameLayout flFav;

    @NonNull public final FrameLayout flImgCrl;

    @NonNull public final FrameLayout flNothing;

    /**
     * Found by id fl_owner and typed as FlexboxLayout, as are lbSearchMinorTags and lbTagsList, so
     * a layout change to another container class breaks bind with a ClassCastException.
     */
    @NonNull public final FlexboxLayout flOwner;

    @NonNull public final FrameLayout flPic;

    /**
     * Typed LinearLayout although its id is fl_pic_count; the type here, not the id, decides which
     * class the view in the layout must have for bind to succeed.
     */
    @NonNull public final LinearLayout flPicCount;

    @NonNull public final ImageView imgAvatarUrl;

    @NonNull public final LinearLayout itemDetails;

    /**
     * Found by id lav_fav; bind requires that view to be a LottieAnimationView.
     */
    @NonNull public final LottieAnimationView lavFav;

    @NonNull public final FlexboxLayout lbSearchMinorTags;

    @NonNull public final FlexboxLayout lbTagsList;

    @NonNull public final LinearLayout llDesc;

    @NonNull public final LinearLayout llOwerView;

    @NonNull public final LinearLayout llPropertyContent;

    /**
     * Field names follow their ids as shown in bind: each underscore is dropped and the letter
     * after it upper-cased, so ll_property_owner_approval_Msg gives llPropertyOwnerApprovalMsg.
     */
    @NonNull public final LinearLayout llPropertyOwnerApprovalMsg;

    @NonNull public final LinearLayout llPropertyOwnerName;

    @NonNull public final LinearLayout llPropertyOwnerNotes;

    @NonNull public final LinearLayout llPropertyOwnerPremiumHomeAds;

    @NonNull public final LinearLayout llPropertyRow;

    @NonNull public final LinearLayout llSubPrice;

    /**
     * Typed RelativeLayout although its id is ll_subPrices; bind fails on this id if the layout
     * uses any other class there.
     */
    @NonNull public final RelativeLayout llSubPrices;

    @NonNull public final LinearLayout llWhatsappAndPhone;

    @NonNull public final TextView propertyOwnerAdNo;

    @NonNull public final TextView propertyOwnerAdid;

    @NonNull public final TextView propertyOwnerNotes;

    @NonNull public final TextView tvBigLandlord;

    @NonNull public final TextView tvCompany;

    @NonNull public final TextView tvFloorPlanCount;

    @NonNull public final TextView tvItemAgency;

    /**
     * Typed IconicsTextView, like tvSaleBuildAreaRoom; the other text fields only need to be some
     * TextView.
     */
    @NonNull public final IconicsTextView tvItemDistrictWithGolden;

    @NonNull public final TextView tvItemGradeDescPicCount;

    @NonNull public final TextView tvItemGrossWithout;

    /**
     * Found by id tv_item_IsPremiumAds, whose mixed case carries through into this field's name.
     */
    @NonNull public final TextView tvItemIsPremiumAds;

    @NonNull public final TextView tvItemPrice;

    @NonNull public final TextView tvItemSalesAreaUnitPrice;

    @NonNull public final TextView tvItemSalesAreaUnitPriceAt;

    @NonNull public final TextView tvItemSearchUnitDesc;

    @NonNull public final TextView tvItemSold;

    @NonNull public final TextView tvItemTitle;

    @NonNull public final TextView tvMessage;

    @NonNull public final TextView tvPhone;

    @NonNull public final TextView tvPicCount;

    @NonNull public final TextView tvPicPage;

    @NonNull public final TextView tvPostName;

    @NonNull public final TextView tvPropertyOwnerAdsStatus;

    @NonNull public final TextView tvPropertyOwnerApprovalMsg;

    @NonNull public final TextView tvPropertyOwnerExpirydate;

    @NonNull public final TextView tvPropertyOwnerName;

    @NonNull public final TextView tvPropertyOwnerPostDate;

    @NonNull public final TextView tvPropertyOwnerPremiumHomeAdsExpiryDate;

    @NonNull public final TextView tvPropertyOwnerPremiumHomeAdsPostDate;

    @NonNull public final TextView tvRead;

    /**
     * Found by id tv_saleBuildArea_room; typed IconicsTextView rather than plain TextView.
     */
    @NonNull public final IconicsTextView tvSaleBuildAreaRoom;

    @NonNull public final TextView tvSearchCompany;

    @NonNull public final TextView tvSearchMortgageDesc;

    @NonNull public final TextView tvVrCount;

    @NonNull public final TextView tvYoutubeCount;

    /**
     * Typed as plain View, so any view class is accepted under id v_ads_type; only its absence can
     * make bind fail.
     */
    @NonNull public final View vAdsType;

    public PropertyListRowBinding(@NonNull RelativeLayout root, @NonNull CheckBox cbDetailFav,
            @NonNull CircleIndicator2 customIndicator, @NonNull FrameLayout flDetailFav,
            @NonNull FrameLayout flFav, @NonNull FrameLayout flImgCrl,
            @NonNull FrameLayout flNothing, @NonNull FlexboxLayout flOwner,
            @NonNull FrameLayout flPic, @NonNull LinearLayout flPicCount,
            @NonNull ImageView imgAvatarUrl, @NonNull LinearLayout itemDetails,
            @NonNull LottieAnimationView lavFav, @NonNull FlexboxLayout lbSearchMinorTags,
            @NonNull FlexboxLayout lbTagsList, @NonNull LinearLayout llDesc,
            @NonNull LinearLayout llOwerView, @NonNull LinearLayout llPropertyContent,
            @NonNull LinearLayout llPropertyOwnerApprovalMsg,
            @NonNull LinearLayout llPropertyOwnerName,
            @NonNull LinearLayout llPropertyOwnerNotes,
            @NonNull LinearLayout llPropertyOwnerPremiumHomeAds,
            @NonNull LinearLayout llPropertyRow, @NonNull LinearLayout llSubPrice,
            @NonNull RelativeLayout llSubPrices, @NonNull LinearLayout llWhatsappAndPhone,
            @NonNull TextView propertyOwnerAdNo, @NonNull TextView propertyOwnerAdid,
            @NonNull TextView propertyOwnerNotes, @NonNull TextView tvBigLandlord,
            @NonNull TextView tvCompany, @NonNull TextView tvFloorPlanCount,
            @NonNull TextView tvItemAgency, @NonNull IconicsTextView tvItemDistrictWithGolden,
            @NonNull TextView tvItemGradeDescPicCount, @NonNull TextView tvItemGrossWithout,
            @NonNull TextView tvItemIsPremiumAds, @NonNull TextView tvItemPrice,
            @NonNull TextView tvItemSalesAreaUnitPrice,
            @NonNull TextView tvItemSalesAreaUnitPriceAt,
            @NonNull TextView tvItemSearchUnitDesc, @NonNull TextView tvItemSold,
            @NonNull TextView tvItemTitle, @NonNull TextView tvMessage, @NonNull TextView tvPhone,
            @NonNull TextView tvPicCount, @NonNull TextView tvPicPage, @NonNull TextView tvPostName,
            @NonNull TextView tvPropertyOwnerAdsStatus,
            @NonNull TextView tvPropertyOwnerApprovalMsg,
            @NonNull TextView tvPropertyOwnerExpirydate,
            @NonNull TextView tvPropertyOwnerName,
            @NonNull TextView tvPropertyOwnerPostDate,
            @NonNull TextView tvPropertyOwnerPremiumHomeAdsExpiryDate,
            @NonNull TextView tvPropertyOwnerPremiumHomeAdsPostDate, @NonNull TextView tvRead,
            @NonNull IconicsTextView tvSaleBuildAreaRoom, @NonNull TextView tvSearchCompany,
            @NonNull TextView tvSearchMortgageDesc, @NonNull TextView tvVrCount,
            @NonNull TextView tvYoutubeCount, @NonNull View vAdsType) {
        this.root = root;
        this.cbDetailFav = cbDetailFav;
        this.customIndicator = customIndicator;
        this.flDetailFav = flDetailFav;
        this.flFav = flFav;
        this.flImgCrl = flImgCrl;
        this.flNothing = flNothing;
        this.flOwner = flOwner;
        this.flPic = flPic;
        this.flPicCount = flPicCount;
        this.imgAvatarUrl = imgAvatarUrl;
        this.itemDetails = itemDetails;
        this.lavFav = lavFav;
        this.lbSearchMinorTags = lbSearchMinorTags;
        this.lbTagsList = lbTagsList;
        this.llDesc = llDesc;
        this.llOwerView = llOwerView;
        this.llPropertyContent = llPropertyContent;
        this.llPropertyOwnerApprovalMsg = llPropertyOwnerApprovalMsg;
        this.llPropertyOwnerName = llPropertyOwnerName;
        this.llPropertyOwnerNotes = llPropertyOwnerNotes;
        this.llPropertyOwnerPremiumHomeAds = llPropertyOwnerPremiumHomeAds;
        this.llPropertyRow = llPropertyRow;
        this.llSubPrice = llSubPrice;
        this.llSubPrices = llSubPrices;
        this.llWhatsappAndPhone = llWhatsappAndPhone;
        this.propertyOwnerAdNo = propertyOwnerAdNo;
        this.propertyOwnerAdid = propertyOwnerAdid;
        this.propertyOwnerNotes = propertyOwnerNotes;
        this.tvBigLandlord = tvBigLandlord;
        this.tvCompany = tvCompany;
        this.tvFloorPlanCount = tvFloorPlanCount;
        this.tvItemAgency = tvItemAgency;
        this.tvItemDistrictWithGolden = tvItemDistrictWithGolden;
        this.tvItemGradeDescPicCount = tvItemGradeDescPicCount;
        this.tvItemGrossWithout = tvItemGrossWithout;
        this.tvItemIsPremiumAds = tvItemIsPremiumAds;
        this.tvItemPrice = tvItemPrice;
        this.tvItemSalesAreaUnitPrice = tvItemSalesAreaUnitPrice;
        this.tvItemSalesAreaUnitPriceAt = tvItemSalesAreaUnitPriceAt;
        this.tvItemSearchUnitDesc = tvItemSearchUnitDesc;
        this.tvItemSold = tvItemSold;
        this.tvItemTitle = tvItemTitle;
        this.tvMessage = tvMessage;
        this.tvPhone = tvPhone;
        this.tvPicCount = tvPicCount;
        this.tvPicPage = tvPicPage;
        this.tvPostName = tvPostName;
        this.tvPropertyOwnerAdsStatus = tvPropertyOwnerAdsStatus;
        this.tvPropertyOwnerApprovalMsg = tvPropertyOwnerApprovalMsg;
        this.tvPropertyOwnerExpirydate = tvPropertyOwnerExpirydate;
        this.tvPropertyOwnerName = tvPropertyOwnerName;
        this.tvPropertyOwnerPostDate = tvPropertyOwnerPostDate;
        this.tvPropertyOwnerPremiumHomeAdsExpiryDate = tvPropertyOwnerPremiumHomeAdsExpiryDate;
        this.tvPropertyOwnerPremiumHomeAdsPostDate = tvPropertyOwnerPremiumHomeAdsPostDate;
        this.tvRead = tvRead;
        this.tvSaleBuildAreaRoom = tvSaleBuildAreaRoom;
        this.tvSearchCompany = tvSearchCompany;
        this.tvSearchMortgageDesc = tvSearchMortgageDesc;
        this.tvVrCount = tvVrCount;
        this.tvYoutubeCount = tvYoutubeCount;
        // Last of the 62 assignments; each stores the reference it receives, so the binding and
        // the view tree share the same view objects.
        this.vAdsType = vAdsType;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the RelativeLayout given to the constructor; when inflate was used, this is the
        // view just inflated from property_list_row.
        return root;
    }

    /**
     * Inflates property_list_row, adds it to parent when attachToParent is true, and returns the
     * binding that bind builds from the new view.
     */
    @NonNull
    public static PropertyListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater create layout params suited to
        // the parent while still returning the new row. With true the call would return parent
        // instead, and bind needs the row itself.
        View view = inflater.inflate(R.layout.property_list_row, parent, false);
        // parent is dereferenced only on this branch, so a null parent is usable only when
        // attachToParent is false.
        if (attachToParent) {
            // addView keeps the layout params the inflater set on the row and appends it as the
            // last child of parent.
            parent.addView(view);
        }
        // bind runs after the row is attached, so if a required view is missing the row is already
        // in parent when the exception is thrown.
        return bind(view);
    }

    /**
     * Works on any view tree, not only one from inflate. rootView must itself be a RelativeLayout
     * and must contain all 61 ids looked up below, otherwise this throws instead of returning.
     */
    @NonNull
    public static PropertyListRowBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        // Labeled block: a failed lookup breaks out to the error path after the block and skips
        // every later lookup, so only the first missing id is reported. The return at the end of
        // the block is the only normal exit.
        missingId: {
            // findChildViewById searches the views below rootView and returns null when none has
            // the id. Lookups run in the same order as the fields and constructor parameters.
            id = R.id.cb_detail_fav;
            CheckBox cbDetailFav = ViewBindings.findChildViewById(rootView, id);
            if (cbDetailFav == null) {
                break missingId;
            }

            id = R.id.custom_indicator;
            CircleIndicator2 customIndicator = ViewBindings.findChildViewById(rootView, id);
            if (customIndicator == null) {
                break missingId;
            }

            id = R.id.fl_detail_fav;
            FrameLayout flDetailFav = ViewBindings.findChildViewById(rootView, id);
            if (flDetailFav == null) {
                break missingId;
            }

            id = R.id.fl_fav;
            FrameLayout flFav = ViewBindings.findChildViewById(rootView, id);
            if (flFav == null) {
                break missingId;
            }

            id = R.id.fl_imgCrl;
            FrameLayout flImgCrl = ViewBindings.findChildViewById(rootView, id);
            if (flImgCrl == null) {
                break missingId;
            }

            id = R.id.fl_nothing;
            FrameLayout flNothing = ViewBindings.findChildViewById(rootView, id);
            if (flNothing == null) {
                break missingId;
            }

            id = R.id.fl_owner;
            FlexboxLayout flOwner = ViewBindings.findChildViewById(rootView, id);
            if (flOwner == null) {
                break missingId;
            }

            id = R.id.fl_pic;
            FrameLayout flPic = ViewBindings.findChildViewById(rootView, id);
            if (flPic == null) {
                break missingId;
            }

            id = R.id.fl_pic_count;
            // The generic result is cast to LinearLayout by this assignment; a view of another
            // class under fl_pic_count raises a ClassCastException here, not the missing-view
            // error.
            LinearLayout flPicCount = ViewBindings.findChildViewById(rootView, id);
            if (flPicCount == null) {
                break missingId;
            }

            id = R.id.img_avatarUrl;
            ImageView imgAvatarUrl = ViewBindings.findChildViewById(rootView, id);
            if (imgAvatarUrl == null) {
                break missingId;
            }

            id = R.id.item_details;
            LinearLayout itemDetails = ViewBindings.findChildViewById(rootView, id);
            if (itemDetails == null) {
                break missingId;
            }

            id = R.id.lav_fav;
            LottieAnimationView lavFav = ViewBindings.findChildViewById(rootView, id);
            if (lavFav == null) {
                break missingId;
            }

            id = R.id.lb_search_minor_tags;
            FlexboxLayout lbSearchMinorTags = ViewBindings.findChildViewById(rootView, id);
            if (lbSearchMinorTags == null) {
                break missingId;
            }

            id = R.id.lb_tags_list;
            FlexboxLayout lbTagsList = ViewBindings.findChildViewById(rootView, id);
            if (lbTagsList == null) {
                break missingId;
            }

            id = R.id.ll_desc;
            LinearLayout llDesc = ViewBindings.findChildViewById(rootView, id);
            if (llDesc == null) {
                break missingId;
            }

            id = R.id.ll_ower_view;
            LinearLayout llOwerView = ViewBindings.findChildViewById(rootView, id);
            if (llOwerView == null) {
                break missingId;
            }

            id = R.id.ll_property_content;
            LinearLayout llPropertyContent = ViewBindings.findChildViewById(rootView, id);
            if (llPropertyContent == null) {
                break missingId;
            }

            // The id is spelled ll_property_owner_approval_Msg with a capital M, and
            // tv_property_owner_approval_Msg further down follows the same pattern, so lookups
            // must use that exact spelling.
            id = R.id.ll_property_owner_approval_Msg;
            LinearLayout llPropertyOwnerApprovalMsg = ViewBindings.findChildViewById(rootView, id);
            if (llPropertyOwnerApprovalMsg == null) {
                break missingId;
            }

            id = R.id.ll_property_owner_name;
            LinearLayout llPropertyOwnerName = ViewBindings.findChildViewById(rootView, id);
            if (llPropertyOwnerName == null) {
                break missingId;
            }

            id = R.id.ll_property_owner_notes;
            LinearLayout llPropertyOwnerNotes = ViewBindings.findChildViewById(rootView, id);
            if (llPropertyOwnerNotes == null) {
                break missingId;
            }

            id = R.id.ll_property_owner_premiumHomeAds;
            LinearLayout llPropertyOwnerPremiumHomeAds = ViewBindings.findChildViewById(rootView, id);
            if (llPropertyOwnerPremiumHomeAds == null) {
                break missingId;
            }

            id = R.id.ll_property_row;
            LinearLayout llPropertyRow = ViewBindings.findChildViewById(rootView, id);
            if (llPropertyRow == null) {
                break missingId;
            }

            id = R.id.ll_sub_price;
            LinearLayout llSubPrice = ViewBindings.findChildViewById(rootView, id);
            if (llSubPrice == null) {
                break missingId;
            }

            id = R.id.ll_subPrices;
            // Assignment to RelativeLayout; a view of another class under ll_subPrices throws
            // ClassCastException here.
            RelativeLayout llSubPrices = ViewBindings.findChildViewById(rootView, id);
            if (llSubPrices == null) {
                break missingId;
            }

            id = R.id.ll_whatsappAndPhone;
            LinearLayout llWhatsappAndPhone = ViewBindings.findChildViewById(rootView, id);
            if (llWhatsappAndPhone == null) {
                break missingId;
            }

            id = R.id.property_owner_adNo;
            TextView propertyOwnerAdNo = ViewBindings.findChildViewById(rootView, id);
            if (propertyOwnerAdNo == null) {
                break missingId;
            }

            id = R.id.property_owner_adid;
            TextView propertyOwnerAdid = ViewBindings.findChildViewById(rootView, id);
            if (propertyOwnerAdid == null) {
                break missingId;
            }

            id = R.id.property_owner_notes;
            TextView propertyOwnerNotes = ViewBindings.findChildViewById(rootView, id);
            if (propertyOwnerNotes == null) {
                break missingId;
            }

            id = R.id.tv_big_landlord;
            TextView tvBigLandlord = ViewBindings.findChildViewById(rootView, id);
            if (tvBigLandlord == null) {
                break missingId;
            }

            id = R.id.tv_company;
            TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
            if (tvCompany == null) {
                break missingId;
            }

            id = R.id.tv_floor_plan_count;
            TextView tvFloorPlanCount = ViewBindings.findChildViewById(rootView, id);
            if (tvFloorPlanCount == null) {
                break missingId;
            }

            id = R.id.tv_item_agency;
            TextView tvItemAgency = ViewBindings.findChildViewById(rootView, id);
            if (tvItemAgency == null) {
                break missingId;
            }

            id = R.id.tv_item_district_with_golden;
            // Requires an IconicsTextView under tv_item_district_with_golden; a plain TextView
            // there fails this cast.
            IconicsTextView tvItemDistrictWithGolden = ViewBindings.findChildViewById(rootView, id);
            if (tvItemDistrictWithGolden == null) {
                break missingId;
            }

            id = R.id.tv_item_grade_desc_pic_count;
            TextView tvItemGradeDescPicCount = ViewBindings.findChildViewById(rootView, id);
            if (tvItemGradeDescPicCount == null) {
                break missingId;
            }

            id = R.id.tv_item_gross_without;
            TextView tvItemGrossWithout = ViewBindings.findChildViewById(rootView, id);
            if (tvItemGrossWithout == null) {
                break missingId;
            }

            id = R.id.tv_item_IsPremiumAds;
            TextView tvItemIsPremiumAds = ViewBindings.findChildViewById(rootView, id);
            if (tvItemIsPremiumAds == null) {
                break missingId;
            }

            id = R.id.tv_item_price;
            TextView tvItemPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvItemPrice == null) {
                break missingId;
            }

            id = R.id.tv_item_sales_area_unit_price;
            TextView tvItemSalesAreaUnitPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvItemSalesAreaUnitPrice == null) {
                break missingId;
            }

            id = R.id.tv_item_sales_area_unit_price_at;
            TextView tvItemSalesAreaUnitPriceAt = ViewBindings.findChildViewById(rootView, id);
            if (tvItemSalesAreaUnitPriceAt == null) {
                break missingId;
            }

            id = R.id.tv_item_search_unit_desc;
            TextView tvItemSearchUnitDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvItemSearchUnitDesc == null) {
                break missingId;
            }

            id = R.id.tv_item_sold;
            TextView tvItemSold = ViewBindings.findChildViewById(rootView, id);
            if (tvItemSold == null) {
                break missingId;
            }

            id = R.id.tv_item_title;
            TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvItemTitle == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            // Example: if the layout has every id up to tv_message but no tv_phone, this lookup
            // returns null, id stays R.id.tv_phone, and the method throws naming that id. The
            // remaining 17 lookups, from tv_pic_count to v_ads_type, never run.
            id = R.id.tv_phone;
            TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvPhone == null) {
                break missingId;
            }

            id = R.id.tv_pic_count;
            TextView tvPicCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPicCount == null) {
                break missingId;
            }

            id = R.id.tv_pic_page;
            TextView tvPicPage = ViewBindings.findChildViewById(rootView, id);
            if (tvPicPage == null) {
                break missingId;
            }

            id = R.id.tv_post_name;
            TextView tvPostName = ViewBindings.findChildViewById(rootView, id);
            if (tvPostName == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_ads_status;
            TextView tvPropertyOwnerAdsStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerAdsStatus == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_approval_Msg;
            TextView tvPropertyOwnerApprovalMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerApprovalMsg == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_expirydate;
            TextView tvPropertyOwnerExpirydate = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerExpirydate == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_name;
            TextView tvPropertyOwnerName = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerName == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_post_date;
            TextView tvPropertyOwnerPostDate = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerPostDate == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_premiumHomeAdsExpiryDate;
            TextView tvPropertyOwnerPremiumHomeAdsExpiryDate = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerPremiumHomeAdsExpiryDate == null) {
                break missingId;
            }

            id = R.id.tv_property_owner_premiumHomeAdsPostDate;
            TextView tvPropertyOwnerPremiumHomeAdsPostDate = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyOwnerPremiumHomeAdsPostDate == null) {
                break missingId;
            }

            id = R.id.tv_read;
            TextView tvRead = ViewBindings.findChildViewById(rootView, id);
            if (tvRead == null) {
                break missingId;
            }

            id = R.id.tv_saleBuildArea_room;
            // Second of the two lookups typed IconicsTextView; a plain TextView under
            // tv_saleBuildArea_room fails here.
            IconicsTextView tvSaleBuildAreaRoom = ViewBindings.findChildViewById(rootView, id);
            if (tvSaleBuildAreaRoom == null) {
                break missingId;
            }

            id = R.id.tv_searchCompany;
            TextView tvSearchCompany = ViewBindings.findChildViewById(rootView, id);
            if (tvSearchCompany == null) {
                break missingId;
            }

            id = R.id.tv_searchMortgageDesc;
            TextView tvSearchMortgageDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvSearchMortgageDesc == null) {
                break missingId;
            }

            id = R.id.tv_vr_count;
            TextView tvVrCount = ViewBindings.findChildViewById(rootView, id);
            if (tvVrCount == null) {
                break missingId;
            }

            id = R.id.tv_youtube_count;
            TextView tvYoutubeCount = ViewBindings.findChildViewById(rootView, id);
            if (tvYoutubeCount == null) {
                break missingId;
            }

            id = R.id.v_ads_type;
            // Last lookup; assigning to View cannot fail on class, so only absence sends control
            // to the error path.
            View vAdsType = ViewBindings.findChildViewById(rootView, id);
            if (vAdsType == null) {
                break missingId;
            }

            // Reached only when all 61 lookups returned non-null. The cast requires rootView
            // itself to be a RelativeLayout; any other root fails here with a ClassCastException,
            // even though every child was found.
            return new PropertyListRowBinding((RelativeLayout) rootView, cbDetailFav,
                    customIndicator, flDetailFav, flFav, flImgCrl, flNothing, flOwner, flPic,
                    flPicCount, imgAvatarUrl, itemDetails, lavFav, lbSearchMinorTags, lbTagsList,
                    llDesc, llOwerView, llPropertyContent, llPropertyOwnerApprovalMsg,
                    llPropertyOwnerName, llPropertyOwnerNotes, llPropertyOwnerPremiumHomeAds,
                    llPropertyRow, llSubPrice, llSubPrices, llWhatsappAndPhone, propertyOwnerAdNo,
                    propertyOwnerAdid, propertyOwnerNotes, tvBigLandlord, tvCompany, tvFloorPlanCount,
                    tvItemAgency, tvItemDistrictWithGolden, tvItemGradeDescPicCount, tvItemGrossWithout,
                    tvItemIsPremiumAds, tvItemPrice, tvItemSalesAreaUnitPrice, tvItemSalesAreaUnitPriceAt,
                    tvItemSearchUnitDesc, tvItemSold, tvItemTitle, tvMessage, tvPhone, tvPicCount,
                    tvPicPage, tvPostName, tvPropertyOwnerAdsStatus, tvPropertyOwnerApprovalMsg,
                    tvPropertyOwnerExpirydate, tvPropertyOwnerName, tvPropertyOwnerPostDate,
                    tvPropertyOwnerPremiumHomeAdsExpiryDate, tvPropertyOwnerPremiumHomeAdsPostDate,
                    tvRead, tvSaleBuildAreaRoom, tvSearchCompany, tvSearchMortgageDesc, tvVrCount,
                    tvYoutubeCount, vAdsType);
        }
        // Reached only through a break, so id holds the id of the lookup that came back null.
        // getResourceName turns it into the package:type/entry form; in the tv_phone example it
        // ends in id/tv_phone.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException with the resource name appended, and
        // no binding is returned, so callers never receive one with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
