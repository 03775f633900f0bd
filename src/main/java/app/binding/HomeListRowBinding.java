/*
 * Holds typed references to the 15 child views of the new_homes_list_row layout under its
 * LinearLayout root. inflate builds the layout, optionally adds it to a parent, and hands the root
 * to bind. bind looks up each view by ID in a fixed order and returns a binding only when all are
 * present. A missing view ends the lookups and raises a NullPointerException carrying that view's
 * resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

/**
 * After construction every field is final and non-null, so callers can use any view without null
 * checks.
 */
public final class HomeListRowBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so the layout's top element must be a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * cbFav, flFav and lavFav are found independently. The binding does not link the checkbox state
   * to the animation; callers must do that.
   */
  @NonNull
  public final CheckBox cbFav;

  /**
   * A ChipGroup from Material Components, held separately from the two FlexboxLayout tag
   * containers below.
   */
  @NonNull
  public final ChipGroup chgTags;

  @NonNull
  public final FrameLayout flFav;

  @NonNull
  public final ImageView imgItemPhoto;

  @NonNull
  public final LottieAnimationView lavFav;

  @NonNull
  public final FlexboxLayout lbTagsList;

  @NonNull
  public final FlexboxLayout lbTagsStatus;

  @NonNull
  public final LinearLayout llAddressRow;

  @NonNull
  public final LinearLayout llSearchPrice;

  @NonNull
  public final TextView tvItemDistrictAddress;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvItemPriceStr;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvSearchPriceTitle;

  /**
   * Although its name starts with tv, this is an IconicsTextView, so the field type decides which
   * API is available.
   */
  @NonNull
  public final IconicsTextView tvSuperTag;

  /**
   * Stores the arguments as given. Only bind verifies that each view exists.
   */
  public HomeListRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbFav,
      @NonNull ChipGroup chgTags, @NonNull FrameLayout flFav, @NonNull ImageView imgItemPhoto,
      @NonNull LottieAnimationView lavFav, @NonNull FlexboxLayout lbTagsList,
      @NonNull FlexboxLayout lbTagsStatus, @NonNull LinearLayout llAddressRow,
      @NonNull LinearLayout llSearchPrice, @NonNull TextView tvItemDistrictAddress,
      @NonNull TextView tvItemName, @NonNull TextView tvItemPriceStr, @NonNull TextView tvRead,
      @NonNull TextView tvSearchPriceTitle, @NonNull IconicsTextView tvSuperTag) {
    this.rootView = rootView;
    this.cbFav = cbFav;
    this.chgTags = chgTags;
    this.flFav = flFav;
    this.imgItemPhoto = imgItemPhoto;
    this.lavFav = lavFav;
    this.lbTagsList = lbTagsList;
    this.lbTagsStatus = lbTagsStatus;
    this.llAddressRow = llAddressRow;
    this.llSearchPrice = llSearchPrice;
    this.tvItemDistrictAddress = tvItemDistrictAddress;
    this.tvItemName = tvItemName;
    this.tvItemPriceStr = tvItemPriceStr;
    this.tvRead = tvRead;
    this.tvSearchPriceTitle = tvSearchPriceTitle;
    this.tvSuperTag = tvSuperTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because addView
   * dereferences it.
   */
  @NonNull
  public static HomeListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout inflated is new_homes_list_row. Any change to its view IDs must be mirrored in
    // the lookups in bind.
    View root = inflater.inflate(R.layout.new_homes_list_row, parent, false);
    // The root is added by hand after inflating with attachToRoot false, so the returned binding
    // wraps the row rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, so if both cb_fav and tv_read are missing, the error names cb_fav.
   */
  @NonNull
  public static HomeListRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error names whichever one is missing.
    int id;
    missingId: {
      id = R.id.cb_fav;
      CheckBox cbFav = ViewBindings.findChildViewById(rootView, R.id.cb_fav);
      if (cbFav == null) {
        break missingId;
      }

      id = R.id.chg_tags;
      ChipGroup chgTags = ViewBindings.findChildViewById(rootView, R.id.chg_tags);
      if (chgTags == null) {
        break missingId;
      }

      id = R.id.fl_fav;
      FrameLayout flFav = ViewBindings.findChildViewById(rootView, R.id.fl_fav);
      if (flFav == null) {
        break missingId;
      }

      id = R.id.img_item_photo;
      ImageView imgItemPhoto = ViewBindings.findChildViewById(rootView, R.id.img_item_photo);
      if (imgItemPhoto == null) {
        break missingId;
      }

      id = R.id.lav_fav;
      // LottieAnimationView comes from the Lottie library; the lookup fails if the layout's
      // lav_fav view is of another type.
      LottieAnimationView lavFav = ViewBindings.findChildViewById(rootView, R.id.lav_fav);
      if (lavFav == null) {
        break missingId;
      }

      id = R.id.lb_tags_list;
      FlexboxLayout lbTagsList = ViewBindings.findChildViewById(rootView, R.id.lb_tags_list);
      if (lbTagsList == null) {
        break missingId;
      }

      id = R.id.lb_tags_status;
      FlexboxLayout lbTagsStatus = ViewBindings.findChildViewById(rootView, R.id.lb_tags_status);
      if (lbTagsStatus == null) {
        break missingId;
      }

      id = R.id.ll_address_row;
      LinearLayout llAddressRow = ViewBindings.findChildViewById(rootView, R.id.ll_address_row);
      if (llAddressRow == null) {
        break missingId;
      }

      id = R.id.ll_search_price;
      LinearLayout llSearchPrice = ViewBindings.findChildViewById(rootView, R.id.ll_search_price);
      if (llSearchPrice == null) {
        break missingId;
      }

      id = R.id.tv_item_district_address;
      TextView tvItemDistrictAddress = ViewBindings.findChildViewById(rootView, R.id.tv_item_district_address);
      if (tvItemDistrictAddress == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, R.id.tv_item_name);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tv_item_price_str;
      TextView tvItemPriceStr = ViewBindings.findChildViewById(rootView, R.id.tv_item_price_str);
      if (tvItemPriceStr == null) {
        break missingId;
      }

      id = R.id.tv_read;
      TextView tvRead = ViewBindings.findChildViewById(rootView, R.id.tv_read);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tv_search_price_title;
      TextView tvSearchPriceTitle = ViewBindings.findChildViewById(rootView, R.id.tv_search_price_title);
      if (tvSearchPriceTitle == null) {
        break missingId;
      }

      id = R.id.tv_super_tag;
      // This is the last lookup. Reaching the return below means all 15 views were found.
      IconicsTextView tvSuperTag = ViewBindings.findChildViewById(rootView, R.id.tv_super_tag);
      if (tvSuperTag == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException if the layout's top
      // element is another type.
      return new HomeListRowBinding((LinearLayout) rootView, cbFav, chgTags, flFav, imgItemPhoto,
          lavFav, lbTagsList, lbTagsStatus, llAddressRow, llSearchPrice, tvItemDistrictAddress,
          tvItemName, tvItemPriceStr, tvRead, tvSearchPriceTitle, tvSuperTag);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName turns it
    // into a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
