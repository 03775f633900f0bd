/*
 * Typed holder for a list row with a photo, name and subname, address, price and tag containers.
 * bind builds it by resolving thirteen children. inflate creates the view from
 * R.layout.service_apt_list_row and passes it to bind, and bind alone serves views that already
 * exist. All fields are final and set once in the constructor; getRoot returns rootView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class SyroLioListRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Two ChipGroup fields are bound, from cg_test and chg_tags, and bind requires both.
   */
  @NonNull
  public final ChipGroup cgTest;

  @NonNull
  public final ChipGroup chgTags;

  @NonNull
  public final ImageView imgItemPhoto;

  /**
   * FlexboxLayout from the flexbox library, bound from lb_tags_list.
   */
  @NonNull
  public final FlexboxLayout lbTagsList;

  @NonNull
  public final LinearLayout llSizePrice;

  /**
   * The address and super tag are IconicsTextView and the other texts are plain TextView. The
   * lookup is generic, so a view of another class under one of these ids fails with
   * ClassCastException when it is assigned.
   */
  @NonNull
  public final IconicsTextView tvItemAddress;

  @NonNull
  public final TextView tvItemIsPremiumAds;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvItemSubname;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvShowMore;

  @NonNull
  public final IconicsTextView tvSuperTag;

  /**
   * Stores the views without checks; bind is the caller that supplies non-null ones.
   */
  public SyroLioListRowBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup cgTest,
      @NonNull ChipGroup chgTags, @NonNull ImageView imgItemPhoto,
      @NonNull FlexboxLayout lbTagsList, @NonNull LinearLayout llSizePrice,
      @NonNull IconicsTextView tvItemAddress, @NonNull TextView tvItemIsPremiumAds,
      @NonNull TextView tvItemName, @NonNull TextView tvItemSubname, @NonNull TextView tvPrice,
      @NonNull TextView tvRead, @NonNull TextView tvShowMore, @NonNull IconicsTextView tvSuperTag) {
    this.rootView = rootView;
    this.cgTest = cgTest;
    this.chgTags = chgTags;
    this.imgItemPhoto = imgItemPhoto;
    this.lbTagsList = lbTagsList;
    this.llSizePrice = llSizePrice;
    this.tvItemAddress = tvItemAddress;
    this.tvItemIsPremiumAds = tvItemIsPremiumAds;
    this.tvItemName = tvItemName;
    this.tvItemSubname = tvItemSubname;
    this.tvPrice = tvPrice;
    this.tvRead = tvRead;
    this.tvShowMore = tvShowMore;
    this.tvSuperTag = tvSuperTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyroLioListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so parent only supplies LayoutParams. addView
    // below attaches the row when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.service_apt_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyroLioListRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives all thirteen checks a single exit: the first null lookup breaks out
    // with id left at that view's id.
    missingId: {
      id = R.id.cg_test;
      ChipGroup cgTest = ViewBindings.findChildViewById(rootView, id);
      if (cgTest == null) {
        break missingId;
      }

      id = R.id.chg_tags;
      ChipGroup chgTags = ViewBindings.findChildViewById(rootView, id);
      if (chgTags == null) {
        break missingId;
      }

      id = R.id.img_item_photo;
      ImageView imgItemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgItemPhoto == null) {
        break missingId;
      }

      id = R.id.lb_tags_list;
      FlexboxLayout lbTagsList = ViewBindings.findChildViewById(rootView, id);
      if (lbTagsList == null) {
        break missingId;
      }

      id = R.id.ll_size_price;
      LinearLayout llSizePrice = ViewBindings.findChildViewById(rootView, id);
      if (llSizePrice == null) {
        break missingId;
      }

      id = R.id.tv_item_address;
      IconicsTextView tvItemAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvItemAddress == null) {
        break missingId;
      }

      id = R.id.tv_item_IsPremiumAds;
      TextView tvItemIsPremiumAds = ViewBindings.findChildViewById(rootView, id);
      if (tvItemIsPremiumAds == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tv_item_subname;
      TextView tvItemSubname = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSubname == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_read;
      TextView tvRead = ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tv_show_more;
      TextView tvShowMore = ViewBindings.findChildViewById(rootView, id);
      if (tvShowMore == null) {
        break missingId;
      }

      id = R.id.tv_super_tag;
      IconicsTextView tvSuperTag = ViewBindings.findChildViewById(rootView, id);
      if (tvSuperTag == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after every lookup succeeds, so a root of the wrong
      // class shows up here as ClassCastException, not as the missing-view error.
      return new SyroLioListRowBinding((LinearLayout) rootView, cgTest, chgTags, imgItemPhoto,
          lbTagsList, llSizePrice, tvItemAddress, tvItemIsPremiumAds, tvItemName, tvItemSubname,
          tvPrice, tvRead, tvShowMore, tvSuperTag);
    }
    // Builds the message from the resource name of the failed id. For example, a row layout
    // without tv_read reaches this point after the first ten lookups succeed, and the message
    // names tv_read's full entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
