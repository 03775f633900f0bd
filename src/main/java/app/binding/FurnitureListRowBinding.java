/*
 * Wraps one inflated furniture_list_row layout and keeps direct references to its RelativeLayout
 * root and twenty-two child views, so callers can reach them without repeated id lookups. inflate
 * builds the view tree and passes its root to bind. bind resolves every child by id in a fixed
 * order, then either constructs the binding or throws an exception naming the first id it could
 * not find. The binding holds no state beyond these final references, and getRoot returns the same
 * view that bind received.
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

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;

/**
 * Holds view references only, with no listeners or data; filling the views is left to whoever owns
 * the binding.
 */
public final class FurnitureListRowBinding implements ViewBinding {
  /**
   * bind casts the view it is given to RelativeLayout, so the layout's top element must be a
   * RelativeLayout or binding fails with a ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbFav;

  @NonNull
  public final FrameLayout flFav;

  @NonNull
  public final FlexboxLayout flOwner;

  @NonNull
  public final ImageView imgItemNoofcomment;

  @NonNull
  public final ImageView imgItemPhoto;

  @NonNull
  public final ImageView imgVipLike;

  @NonNull
  public final LinearLayout itemDetails;

  @NonNull
  public final FlexboxLayout lbTagsList;

  @NonNull
  public final LinearLayout llOwerView;

  @NonNull
  public final TextView tvHidden;

  @NonNull
  public final TextView tvItemDesc;

  @NonNull
  public final TextView tvItemModifiedtime;

  @NonNull
  public final TextView tvItemNoofcomment;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final TextView tvItemView;

  @NonNull
  public final TextView tvKind;

  @NonNull
  public final TextView tvOwerExpiry;

  @NonNull
  public final TextView tvOwerViewMessage;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvSold;

  @NonNull
  public final TextView tvVip;

  /**
   * Stores the views exactly as given without checking them. bind guarantees that each argument
   * was found, but a direct caller must supply non-null views itself.
   */
  public FurnitureListRowBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cbFav,
      @NonNull FrameLayout flFav, @NonNull FlexboxLayout flOwner,
      @NonNull ImageView imgItemNoofcomment, @NonNull ImageView imgItemPhoto,
      @NonNull ImageView imgVipLike, @NonNull LinearLayout itemDetails,
      @NonNull FlexboxLayout lbTagsList, @NonNull LinearLayout llOwerView,
      @NonNull TextView tvHidden, @NonNull TextView tvItemDesc,
      @NonNull TextView tvItemModifiedtime, @NonNull TextView tvItemNoofcomment,
      @NonNull TextView tvItemTitle, @NonNull TextView tvItemView, @NonNull TextView tvKind,
      @NonNull TextView tvOwerExpiry, @NonNull TextView tvOwerViewMessage,
      @NonNull TextView tvPrice, @NonNull TextView tvRead, @NonNull TextView tvSold,
      @NonNull TextView tvVip) {
    this.rootView = rootView;
    this.cbFav = cbFav;
    this.flFav = flFav;
    this.flOwner = flOwner;
    this.imgItemNoofcomment = imgItemNoofcomment;
    this.imgItemPhoto = imgItemPhoto;
    this.imgVipLike = imgVipLike;
    this.itemDetails = itemDetails;
    this.lbTagsList = lbTagsList;
    this.llOwerView = llOwerView;
    this.tvHidden = tvHidden;
    this.tvItemDesc = tvItemDesc;
    this.tvItemModifiedtime = tvItemModifiedtime;
    this.tvItemNoofcomment = tvItemNoofcomment;
    this.tvItemTitle = tvItemTitle;
    this.tvItemView = tvItemView;
    this.tvKind = tvKind;
    this.tvOwerExpiry = tvOwerExpiry;
    this.tvOwerViewMessage = tvOwerViewMessage;
    this.tvPrice = tvPrice;
    this.tvRead = tvRead;
    this.tvSold = tvSold;
    this.tvVip = tvVip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FurnitureListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching was asked for, so the parent still
    // supplies layout params to the root. The root is then added explicitly below, which means
    // bind always receives the row root rather than the parent.
    View root = inflater.inflate(R.layout.furniture_list_row, parent, false);
    if (attachToParent) {
      // Reached only when attaching was requested; the root joins the parent's children before any
      // lookup runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FurnitureListRowBinding bind(@NonNull View rootView) {
    // each lookup records its id first so a missing view can be reported by name
    int id;
    // Each lookup that returns null breaks out of this block to the error path below, and the
    // block itself ends in a return. Lookups run in a fixed order, so when several views are
    // missing only the first one in this order is reported.
    missingId: {
      id = R.id.cb_fav;
      // findChildViewById searches the root's descendants for the id and yields null when none is
      // found. The cast assumes the layout declares that id on a CheckBox; if it does not, a
      // ClassCastException is thrown instead of the missing-view error.
      CheckBox cbFav = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbFav == null) {
        break missingId;
      }

      id = R.id.fl_fav;
      FrameLayout flFav = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flFav == null) {
        break missingId;
      }

      id = R.id.fl_owner;
      FlexboxLayout flOwner = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (flOwner == null) {
        break missingId;
      }

      id = R.id.img_item_noofcomment;
      ImageView imgItemNoofcomment = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgItemNoofcomment == null) {
        break missingId;
      }

      id = R.id.img_item_photo;
      ImageView imgItemPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgItemPhoto == null) {
        break missingId;
      }

      id = R.id.imgVipLike;
      ImageView imgVipLike = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgVipLike == null) {
        break missingId;
      }

      id = R.id.item_details;
      LinearLayout itemDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemDetails == null) {
        break missingId;
      }

      id = R.id.lb_tags_list;
      FlexboxLayout lbTagsList = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (lbTagsList == null) {
        break missingId;
      }

      id = R.id.ll_ower_view;
      LinearLayout llOwerView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llOwerView == null) {
        break missingId;
      }

      id = R.id.tv_hidden;
      TextView tvHidden = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHidden == null) {
        break missingId;
      }

      id = R.id.tv_item_desc;
      TextView tvItemDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemDesc == null) {
        break missingId;
      }

      id = R.id.tv_item_modifiedtime;
      TextView tvItemModifiedtime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemModifiedtime == null) {
        break missingId;
      }

      id = R.id.tv_item_noofcomment;
      TextView tvItemNoofcomment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemNoofcomment == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.tv_item_view;
      TextView tvItemView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemView == null) {
        break missingId;
      }

      id = R.id.tv_kind;
      TextView tvKind = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvKind == null) {
        break missingId;
      }

      id = R.id.tv_ower_expiry;
      TextView tvOwerExpiry = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOwerExpiry == null) {
        break missingId;
      }

      id = R.id.tv_ower_view_message;
      TextView tvOwerViewMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOwerViewMessage == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_read;
      TextView tvRead = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tv_sold;
      TextView tvSold = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSold == null) {
        break missingId;
      }

      id = R.id.tvVip;
      TextView tvVip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVip == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeed; the views are passed in the same order
      // the constructor declares them.
      return new FurnitureListRowBinding((RelativeLayout) rootView, cbFav, flFav, flOwner,
          imgItemNoofcomment, imgItemPhoto, imgVipLike, itemDetails, lbTagsList, llOwerView,
          tvHidden, tvItemDesc, tvItemModifiedtime, tvItemNoofcomment, tvItemTitle, tvItemView,
          tvKind, tvOwerExpiry, tvOwerViewMessage, tvPrice, tvRead, tvSold, tvVip);
    }
    // Turns the numeric id of the failed lookup into its full resource name. For example, a
    // missing tv_price is reported as a package:type/entry string rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException, so callers catch the same exception type
    // they would get from a null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
