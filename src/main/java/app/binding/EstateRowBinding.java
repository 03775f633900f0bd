/*
 * Holds typed references to the thirty child views used by the estate_list_row layout, plus its
 * RelativeLayout root. inflate builds the layout and passes it to bind. bind looks up each child
 * ID in a fixed order and stops at the first one it cannot find. Only when every lookup succeeds
 * does bind build the binding through the constructor. A missing view instead raises a
 * NullPointerException that names the resource ID, so a caller gets either a fully populated
 * binding or an exception, never a partial one.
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
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.ChipGroup;

import hk.com.squarefoot.app.R;

public final class EstateRowBinding implements ViewBinding {
  /**
   * The row's top view, which getRoot returns. bind obtains it by casting the view it is given, so
   * the layout's top element must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbFav;

  @NonNull
  public final ChipGroup chgTags;

  @NonNull
  public final FrameLayout flFav;

  @NonNull
  public final FrameLayout flFavCd;

  @NonNull
  public final FrameLayout flYoutube;

  @NonNull
  public final ImageView imgItemPhoto;

  @NonNull
  public final LinearLayout itemDetails;

  @NonNull
  public final LottieAnimationView lavFav;

  /**
   * bind casts the view with ID lb_tags_list to FlexboxLayout, so any other widget type under that
   * ID fails with ClassCastException, not with the missing-view error.
   */
  @NonNull
  public final FlexboxLayout lbTagsList;

  /**
   * The view with ID ll_avg_price is likewise cast to FlexboxLayout, so the layout element behind
   * this ID must be a FlexboxLayout for bind to succeed.
   */
  @NonNull
  public final FlexboxLayout llAvgPrice;

  @NonNull
  public final LinearLayout llEstateContent;

  @NonNull
  public final LinearLayout llEstateRow;

  @NonNull
  public final LinearLayout llLatest;

  @NonNull
  public final LinearLayout llLatest3Trans;

  @NonNull
  public final TableLayout tblEstateStats;

  @NonNull
  public final TextView tv2ndYieldRatio;

  @NonNull
  public final TextView tv2ndYieldRatioLabel;

  @NonNull
  public final TextView tvAvgPrice;

  @NonNull
  public final TextView tvAvgPriceTitle;

  @NonNull
  public final TextView tvItemDistrictCat;

  @NonNull
  public final TextView tvItemPrice;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final TextView tvLatest;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvRentCount;

  @NonNull
  public final TextView tvRentLabel;

  @NonNull
  public final TextView tvSaleCount;

  @NonNull
  public final TextView tvSaleLabel;

  @NonNull
  public final TextView tvVolume;

  @NonNull
  public final TextView tvVolumeLabel;

  /**
   * Stores the views without checking them. bind is the path that guarantees none is null, so any
   * direct caller must pass non-null views as annotated.
   */
  public EstateRowBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cbFav,
      @NonNull ChipGroup chgTags, @NonNull FrameLayout flFav, @NonNull FrameLayout flFavCd,
      @NonNull FrameLayout flYoutube, @NonNull ImageView imgItemPhoto,
      @NonNull LinearLayout itemDetails, @NonNull LottieAnimationView lavFav,
      @NonNull FlexboxLayout lbTagsList, @NonNull FlexboxLayout llAvgPrice,
      @NonNull LinearLayout llEstateContent, @NonNull LinearLayout llEstateRow,
      @NonNull LinearLayout llLatest, @NonNull LinearLayout llLatest3Trans,
      @NonNull TableLayout tblEstateStats, @NonNull TextView tv2ndYieldRatio,
      @NonNull TextView tv2ndYieldRatioLabel, @NonNull TextView tvAvgPrice,
      @NonNull TextView tvAvgPriceTitle, @NonNull TextView tvItemDistrictCat,
      @NonNull TextView tvItemPrice, @NonNull TextView tvItemTitle, @NonNull TextView tvLatest,
      @NonNull TextView tvRead, @NonNull TextView tvRentCount, @NonNull TextView tvRentLabel,
      @NonNull TextView tvSaleCount, @NonNull TextView tvSaleLabel, @NonNull TextView tvVolume,
      @NonNull TextView tvVolumeLabel) {
    // Assignments follow the parameter order one to one. When adding a view, keep the parameters,
    // fields and the constructor call in bind in step. Many arguments share a type (twenty-one
    // TextViews, for example), so swapping two of them would still compile and would silently bind
    // the wrong view.
    this.rootView = rootView;
    this.cbFav = cbFav;
    this.chgTags = chgTags;
    this.flFav = flFav;
    this.flFavCd = flFavCd;
    this.flYoutube = flYoutube;
    this.imgItemPhoto = imgItemPhoto;
    this.itemDetails = itemDetails;
    this.lavFav = lavFav;
    this.lbTagsList = lbTagsList;
    this.llAvgPrice = llAvgPrice;
    this.llEstateContent = llEstateContent;
    this.llEstateRow = llEstateRow;
    this.llLatest = llLatest;
    this.llLatest3Trans = llLatest3Trans;
    this.tblEstateStats = tblEstateStats;
    this.tv2ndYieldRatio = tv2ndYieldRatio;
    this.tv2ndYieldRatioLabel = tv2ndYieldRatioLabel;
    this.tvAvgPrice = tvAvgPrice;
    this.tvAvgPriceTitle = tvAvgPriceTitle;
    this.tvItemDistrictCat = tvItemDistrictCat;
    this.tvItemPrice = tvItemPrice;
    this.tvItemTitle = tvItemTitle;
    this.tvLatest = tvLatest;
    this.tvRead = tvRead;
    this.tvRentCount = tvRentCount;
    this.tvRentLabel = tvRentLabel;
    this.tvSaleCount = tvSaleCount;
    this.tvSaleLabel = tvSaleLabel;
    this.tvVolume = tvVolume;
    this.tvVolumeLabel = tvVolumeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout passed to the constructor, giving ViewBinding users the
    // row's top view to add to a parent.
    return rootView;
  }

  @NonNull
  public static EstateRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent supplies only layout parameters. With true,
    // inflate would return the parent rather than the row, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.estate_list_row, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs every lookup, so an inflated layout lacking any required ID throws here rather than
    // returning a binding.
    return bind(root);
  }

  @NonNull
  public static EstateRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // This is a labeled block. A failed lookup breaks out of it with id still holding the ID that
    // failed, which skips the return and falls through to the error path after the block.
    missingId: {
      // Lookups run in a fixed order, so when several views are missing only the first in this
      // order is reported. For example, with both cb_fav and tv_read absent, the message names
      // cb_fav.
      id = R.id.cb_fav;
      CheckBox cbFav = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbFav == null) {
        break missingId;
      }

      id = R.id.chg_tags;
      ChipGroup chgTags = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chgTags == null) {
        break missingId;
      }

      id = R.id.fl_fav;
      FrameLayout flFav = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flFav == null) {
        break missingId;
      }

      id = R.id.fl_fav_cd;
      FrameLayout flFavCd = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flFavCd == null) {
        break missingId;
      }

      id = R.id.fl_youtube;
      FrameLayout flYoutube = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flYoutube == null) {
        break missingId;
      }

      id = R.id.img_item_photo;
      ImageView imgItemPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgItemPhoto == null) {
        break missingId;
      }

      id = R.id.item_details;
      LinearLayout itemDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemDetails == null) {
        break missingId;
      }

      id = R.id.lav_fav;
      LottieAnimationView lavFav = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lavFav == null) {
        break missingId;
      }

      id = R.id.lb_tags_list;
      FlexboxLayout lbTagsList = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (lbTagsList == null) {
        break missingId;
      }

      id = R.id.ll_avg_price;
      FlexboxLayout llAvgPrice = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAvgPrice == null) {
        break missingId;
      }

      id = R.id.ll_estate_content;
      LinearLayout llEstateContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llEstateContent == null) {
        break missingId;
      }

      id = R.id.ll_estate_row;
      LinearLayout llEstateRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llEstateRow == null) {
        break missingId;
      }

      id = R.id.ll_latest;
      LinearLayout llLatest = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLatest == null) {
        break missingId;
      }

      id = R.id.ll_latest3Trans;
      LinearLayout llLatest3Trans = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLatest3Trans == null) {
        break missingId;
      }

      id = R.id.tblEstateStats;
      TableLayout tblEstateStats = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (tblEstateStats == null) {
        break missingId;
      }

      id = R.id.tv2ndYieldRatio;
      TextView tv2ndYieldRatio = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv2ndYieldRatio == null) {
        break missingId;
      }

      id = R.id.tv2ndYieldRatioLabel;
      TextView tv2ndYieldRatioLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tv2ndYieldRatioLabel == null) {
        break missingId;
      }

      id = R.id.tv_avg_price;
      TextView tvAvgPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPrice == null) {
        break missingId;
      }

      id = R.id.tv_avg_price_title;
      TextView tvAvgPriceTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPriceTitle == null) {
        break missingId;
      }

      id = R.id.tv_item_district_cat;
      TextView tvItemDistrictCat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemDistrictCat == null) {
        break missingId;
      }

      id = R.id.tv_item_price;
      TextView tvItemPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemPrice == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.tv_latest;
      TextView tvLatest = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLatest == null) {
        break missingId;
      }

      id = R.id.tv_read;
      TextView tvRead = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tvRentCount;
      TextView tvRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRentCount == null) {
        break missingId;
      }

      id = R.id.tvRentLabel;
      TextView tvRentLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRentLabel == null) {
        break missingId;
      }

      id = R.id.tvSaleCount;
      TextView tvSaleCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSaleCount == null) {
        break missingId;
      }

      id = R.id.tvSaleLabel;
      TextView tvSaleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSaleLabel == null) {
        break missingId;
      }

      id = R.id.tvVolume;
      TextView tvVolume = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      id = R.id.tvVolumeLabel;
      TextView tvVolumeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeLabel == null) {
        break missingId;
      }

      // Reached only when all thirty lookups returned non-null. The root cast requires the
      // layout's top element to be a RelativeLayout.
      return new EstateRowBinding((RelativeLayout) rootView, cbFav, chgTags, flFav, flFavCd,
          flYoutube, imgItemPhoto, itemDetails, lavFav, lbTagsList, llAvgPrice, llEstateContent,
          llEstateRow, llLatest, llLatest3Trans, tblEstateStats, tv2ndYieldRatio, tv2ndYieldRatioLabel,
          tvAvgPrice, tvAvgPriceTitle, tvItemDistrictCat, tvItemPrice, tvItemTitle, tvLatest,
          tvRead, tvRentCount, tvRentLabel, tvSaleCount, tvSaleLabel, tvVolume, tvVolumeLabel);
    }
    // Converts the failing numeric ID into its resource name, so the message identifies the view
    // by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so the @NonNull return type holds on every path that
    // returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
