/*
 * Binds one row of the trans_news_submitted_row layout. inflate builds the view tree, and bind
 * resolves seventeen required children under the LinearLayout root: two frames, an image, a
 * flexbox, two linear layouts, a relative layout and ten text views. Lookups run in a fixed order,
 * and the first absent id aborts with an exception naming it, so a holder exists only when every
 * view was found.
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

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class TransNewsSubmittedRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Field names do not follow the ids; for example, listingId is found by tv_id and price by
   * tv_detail_price, so match fields to the layout by the ids in bind.
   */
  @NonNull
  public final FrameLayout agreeToIndexContainer;

  @NonNull
  public final FrameLayout agreeToPostTransNewsContainer;

  @NonNull
  public final ImageView contractImage;

  /**
   * Found by lb_tags_list and typed as FlexboxLayout, so the element with that id must be a
   * FlexboxLayout or a subclass of it.
   */
  @NonNull
  public final FlexboxLayout tagsList;

  @NonNull
  public final LinearLayout dealHistoryRow;

  @NonNull
  public final LinearLayout itemAreaLayout;

  @NonNull
  public final RelativeLayout dealHistoryOtherView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView agreeToIndex;

  @NonNull
  public final TextView agreeToIndexTmp;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView listingId;

  @NonNull
  public final TextView buildArea;

  @NonNull
  public final TextView detailStatus;

  @NonNull
  public final TextView salesArea;

  @NonNull
  public final TextView providedPerson;

  @NonNull
  public final TextView remark;

  /**
   * Only assigns; bind is the path that guarantees every argument is non-null.
   */
  public TransNewsSubmittedRowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout agreeToIndexContainer,
      @NonNull FrameLayout agreeToPostTransNewsContainer, @NonNull ImageView contractImage,
      @NonNull FlexboxLayout tagsList, @NonNull LinearLayout dealHistoryRow,
      @NonNull LinearLayout itemAreaLayout, @NonNull RelativeLayout dealHistoryOtherView,
      @NonNull TextView address, @NonNull TextView agreeToIndex,
      @NonNull TextView agreeToIndexTmp, @NonNull TextView price,
      @NonNull TextView listingId, @NonNull TextView buildArea, @NonNull TextView detailStatus,
      @NonNull TextView salesArea, @NonNull TextView providedPerson, @NonNull TextView remark) {
    this.rootView = rootView;
    this.agreeToIndexContainer = agreeToIndexContainer;
    this.agreeToPostTransNewsContainer = agreeToPostTransNewsContainer;
    this.contractImage = contractImage;
    this.tagsList = tagsList;
    this.dealHistoryRow = dealHistoryRow;
    this.itemAreaLayout = itemAreaLayout;
    this.dealHistoryOtherView = dealHistoryOtherView;
    this.address = address;
    this.agreeToIndex = agreeToIndex;
    this.agreeToIndexTmp = agreeToIndexTmp;
    this.price = price;
    this.listingId = listingId;
    this.buildArea = buildArea;
    this.detailStatus = detailStatus;
    this.salesArea = salesArea;
    this.providedPerson = providedPerson;
    this.remark = remark;
  }

  /**
   * Returns the same view bind was given, so for an inflated holder this is the newly inflated
   * row.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransNewsSubmittedRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only provides layout params; attachToParent true
    // then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.trans_news_submitted_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransNewsSubmittedRowBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the error below.
    int id;
    // id is reassigned before every lookup, so a break reports the right view; for example, if
    // img_contract is missing, both frames were found, id equals R.id.img_contract, and the
    // exception names that resource.
    missingId: {
      id = R.id.fl_detail_agree_to_28hse_index;
      FrameLayout agreeToIndexContainer = ViewBindings.findChildViewById(rootView, id);
      if (agreeToIndexContainer == null) {
        break missingId;
      }

      id = R.id.fl_detail_agree_to_post_trans_news;
      FrameLayout agreeToPostTransNewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (agreeToPostTransNewsContainer == null) {
        break missingId;
      }

      id = R.id.img_contract;
      ImageView contractImage = ViewBindings.findChildViewById(rootView, id);
      if (contractImage == null) {
        break missingId;
      }

      id = R.id.lb_tags_list;
      FlexboxLayout tagsList = ViewBindings.findChildViewById(rootView, id);
      if (tagsList == null) {
        break missingId;
      }

      // Typed as LinearLayout here and for ll_item_area; a different element type in the layout
      // fails at this assignment with ClassCastException, not through the missing-id path.
      id = R.id.ll_detail_deal_history_row;
      LinearLayout dealHistoryRow = ViewBindings.findChildViewById(rootView, id);
      if (dealHistoryRow == null) {
        break missingId;
      }

      id = R.id.ll_item_area;
      LinearLayout itemAreaLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemAreaLayout == null) {
        break missingId;
      }

      id = R.id.rl_deal_history_row_to_other_view;
      RelativeLayout dealHistoryOtherView = ViewBindings.findChildViewById(rootView, id);
      if (dealHistoryOtherView == null) {
        break missingId;
      }

      // Ten text views follow; their order only decides which missing id is named when several are
      // absent, not whether bind fails.
      id = R.id.tv_address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.tv_detail_agree_to_28hse_index;
      TextView agreeToIndex = ViewBindings.findChildViewById(rootView, id);
      if (agreeToIndex == null) {
        break missingId;
      }

      id = R.id.tv_detail_agree_to_28hse_index_tmp;
      TextView agreeToIndexTmp = ViewBindings.findChildViewById(rootView, id);
      if (agreeToIndexTmp == null) {
        break missingId;
      }

      id = R.id.tv_detail_price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.tv_id;
      TextView listingId = ViewBindings.findChildViewById(rootView, id);
      if (listingId == null) {
        break missingId;
      }

      id = R.id.tv_item_build_area;
      TextView buildArea = ViewBindings.findChildViewById(rootView, id);
      if (buildArea == null) {
        break missingId;
      }

      id = R.id.tv_item_detail_status;
      TextView detailStatus = ViewBindings.findChildViewById(rootView, id);
      if (detailStatus == null) {
        break missingId;
      }

      id = R.id.tv_item_sales_area;
      TextView salesArea = ViewBindings.findChildViewById(rootView, id);
      if (salesArea == null) {
        break missingId;
      }

      id = R.id.tv_provided_person;
      TextView providedPerson = ViewBindings.findChildViewById(rootView, id);
      if (providedPerson == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      TextView remark = ViewBindings.findChildViewById(rootView, id);
      if (remark == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout for this cast; it is the outer row container, not
      // one of the looked-up children.
      return new TransNewsSubmittedRowBinding((LinearLayout) rootView, agreeToIndexContainer,
          agreeToPostTransNewsContainer, contractImage, tagsList, dealHistoryRow, itemAreaLayout,
          dealHistoryOtherView, address, agreeToIndex, agreeToIndexTmp, price, listingId,
          buildArea, detailStatus, salesArea, providedPerson, remark);
    }
    // Reached only via break; getResourceName turns the stored id into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
