/*
 * Holds a direct reference to every required view of the deal-history row layout, so callers never
 * repeat findViewById lookups. inflate builds the layout and passes its root to bind. bind looks
 * up each child by id in a fixed order. It either builds the binding from all of them or throws a
 * NullPointerException that names the first id it could not find. getRoot returns the outer
 * LinearLayout, which bind gets by casting the view it was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

/**
 * Every field is final and set once in the constructor, so an instance always refers to the views
 * of the single inflated row it was built from.
 */
public final class DetailDealHistoryRowBinding implements ViewBinding {
  /**
   * The row's outermost view: bind fills it by casting its own argument, and getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ChipGroup chgTags;

  @NonNull
  public final FlexboxLayout fblEstateAddress;

  @NonNull
  public final LinearLayout llDateYDM;

  @NonNull
  public final LinearLayout llDetailDealHistoryRow;

  @NonNull
  public final LinearLayout llItemArea;

  @NonNull
  public final LinearLayout llPrice;

  @NonNull
  public final LinearLayout llProfitLoss;

  @NonNull
  public final TextView propertyDetailPriceDescExtraCurrency;

  @NonNull
  public final TextView propertyDetailWhiteGreenFormDesc;

  @NonNull
  public final RelativeLayout rlDealHistoryRowToOtherView;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvContract;

  @NonNull
  public final TextView tvDateDm;

  @NonNull
  public final TextView tvDateY;

  @NonNull
  public final TextView tvDistrictEstate;

  @NonNull
  public final TextView tvItemBuildArea;

  @NonNull
  public final TextView tvItemBuildAreaTitle;

  /**
   * Declared as IconicsTextView, not TextView. The generic lookup in bind casts to this type at
   * the assignment, so the layout must declare that class at this id, or bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final IconicsTextView tvItemBuildAreaUnitPrice;

  @NonNull
  public final TextView tvItemSalesArea;

  @NonNull
  public final TextView tvItemSalesAreaTitle;

  @NonNull
  public final IconicsTextView tvItemSalesAreaUnitPrice;

  @NonNull
  public final TextView tvLineHoz;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPrice2;

  @NonNull
  public final TextView tvPriceSoldLease;

  @NonNull
  public final TextView tvProfitLoss;

  /**
   * Performs no lookups and no null checks of its own. bind is the path that confirms every
   * argument exists before it calls this constructor.
   */
  public DetailDealHistoryRowBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroup chgTags, @NonNull FlexboxLayout fblEstateAddress,
      @NonNull LinearLayout llDateYDM, @NonNull LinearLayout llDetailDealHistoryRow,
      @NonNull LinearLayout llItemArea, @NonNull LinearLayout llPrice,
      @NonNull LinearLayout llProfitLoss,
      @NonNull TextView propertyDetailPriceDescExtraCurrency,
      @NonNull TextView propertyDetailWhiteGreenFormDesc,
      @NonNull RelativeLayout rlDealHistoryRowToOtherView, @NonNull TextView tvAddress,
      @NonNull TextView tvContract, @NonNull TextView tvDateDm, @NonNull TextView tvDateY,
      @NonNull TextView tvDistrictEstate, @NonNull TextView tvItemBuildArea,
      @NonNull TextView tvItemBuildAreaTitle,
      @NonNull IconicsTextView tvItemBuildAreaUnitPrice,
      @NonNull TextView tvItemSalesArea, @NonNull TextView tvItemSalesAreaTitle,
      @NonNull IconicsTextView tvItemSalesAreaUnitPrice, @NonNull TextView tvLineHoz,
      @NonNull TextView tvPrice, @NonNull TextView tvPrice2, @NonNull TextView tvPriceSoldLease,
      @NonNull TextView tvProfitLoss) {
    this.rootView = rootView;
    this.chgTags = chgTags;
    this.fblEstateAddress = fblEstateAddress;
    this.llDateYDM = llDateYDM;
    this.llDetailDealHistoryRow = llDetailDealHistoryRow;
    this.llItemArea = llItemArea;
    this.llPrice = llPrice;
    this.llProfitLoss = llProfitLoss;
    this.propertyDetailPriceDescExtraCurrency = propertyDetailPriceDescExtraCurrency;
    this.propertyDetailWhiteGreenFormDesc = propertyDetailWhiteGreenFormDesc;
    this.rlDealHistoryRowToOtherView = rlDealHistoryRowToOtherView;
    this.tvAddress = tvAddress;
    this.tvContract = tvContract;
    this.tvDateDm = tvDateDm;
    this.tvDateY = tvDateY;
    this.tvDistrictEstate = tvDistrictEstate;
    this.tvItemBuildArea = tvItemBuildArea;
    this.tvItemBuildAreaTitle = tvItemBuildAreaTitle;
    this.tvItemBuildAreaUnitPrice = tvItemBuildAreaUnitPrice;
    this.tvItemSalesArea = tvItemSalesArea;
    this.tvItemSalesAreaTitle = tvItemSalesAreaTitle;
    this.tvItemSalesAreaUnitPrice = tvItemSalesAreaUnitPrice;
    this.tvLineHoz = tvLineHoz;
    this.tvPrice = tvPrice;
    this.tvPrice2 = tvPrice2;
    this.tvPriceSoldLease = tvPriceSoldLease;
    this.tvProfitLoss = tvProfitLoss;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null; otherwise the addView call below throws a
   * NullPointerException.
   */
  @NonNull
  public static DetailDealHistoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so the inflater can use parent for layout params without attaching
    // the view. The addView below then does the attaching, but only when asked.
    View root = inflater.inflate(R.layout.detail_deal_history_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the view was attached, the returned binding comes from bind and so has the
    // same checks.
    return bind(root);
  }

  /**
   * Resolves all 26 child views of rootView, from chg_tags to tv_profit_loss, each by its id. Any
   * one that is missing aborts the whole binding.
   */
  @NonNull
  public static DetailDealHistoryRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that failed. The
    // return at the end of the block is the only way to skip the throw below.
    missingId: {
      // id is updated before each lookup, so after a break it names the view that was not found.
      id = R.id.chg_tags;
      ChipGroup chgTags = ViewBindings.findChildViewById(rootView, id);
      // Checking stops at the first missing view. If both tv_address and tv_price are absent, only
      // tv_address is reported, because it is looked up earlier.
      if (chgTags == null) {
        break missingId;
      }

      id = R.id.fbl_estate_address;
      FlexboxLayout fblEstateAddress = ViewBindings.findChildViewById(rootView, id);
      if (fblEstateAddress == null) {
        break missingId;
      }

      id = R.id.ll_date_y_d_m;
      LinearLayout llDateYDM = ViewBindings.findChildViewById(rootView, id);
      if (llDateYDM == null) {
        break missingId;
      }

      id = R.id.ll_detail_deal_history_row;
      LinearLayout llDetailDealHistoryRow = ViewBindings.findChildViewById(rootView, id);
      if (llDetailDealHistoryRow == null) {
        break missingId;
      }

      id = R.id.ll_item_area;
      LinearLayout llItemArea = ViewBindings.findChildViewById(rootView, id);
      if (llItemArea == null) {
        break missingId;
      }

      id = R.id.ll_price;
      LinearLayout llPrice = ViewBindings.findChildViewById(rootView, id);
      if (llPrice == null) {
        break missingId;
      }

      id = R.id.ll_profit_loss;
      LinearLayout llProfitLoss = ViewBindings.findChildViewById(rootView, id);
      if (llProfitLoss == null) {
        break missingId;
      }

      id = R.id.property_detail_priceDescExtraCurrency;
      TextView propertyDetailPriceDescExtraCurrency = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailPriceDescExtraCurrency == null) {
        break missingId;
      }

      id = R.id.property_detail_whiteGreenFormDesc;
      TextView propertyDetailWhiteGreenFormDesc = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailWhiteGreenFormDesc == null) {
        break missingId;
      }

      id = R.id.rl_deal_history_row_to_other_view;
      RelativeLayout rlDealHistoryRowToOtherView = ViewBindings.findChildViewById(rootView, id);
      if (rlDealHistoryRowToOtherView == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_contract;
      TextView tvContract = ViewBindings.findChildViewById(rootView, id);
      if (tvContract == null) {
        break missingId;
      }

      id = R.id.tv_date_dm;
      TextView tvDateDm = ViewBindings.findChildViewById(rootView, id);
      if (tvDateDm == null) {
        break missingId;
      }

      id = R.id.tv_date_y;
      TextView tvDateY = ViewBindings.findChildViewById(rootView, id);
      if (tvDateY == null) {
        break missingId;
      }

      id = R.id.tv_districtEstate;
      TextView tvDistrictEstate = ViewBindings.findChildViewById(rootView, id);
      if (tvDistrictEstate == null) {
        break missingId;
      }

      id = R.id.tv_item_build_area;
      TextView tvItemBuildArea = ViewBindings.findChildViewById(rootView, id);
      if (tvItemBuildArea == null) {
        break missingId;
      }

      id = R.id.tv_item_build_area_title;
      TextView tvItemBuildAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemBuildAreaTitle == null) {
        break missingId;
      }

      id = R.id.tv_item_build_area_unit_price;
      IconicsTextView tvItemBuildAreaUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemBuildAreaUnitPrice == null) {
        break missingId;
      }

      id = R.id.tv_item_sales_area;
      TextView tvItemSalesArea = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSalesArea == null) {
        break missingId;
      }

      id = R.id.tv_item_sales_area_title;
      TextView tvItemSalesAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSalesAreaTitle == null) {
        break missingId;
      }

      id = R.id.tv_item_sales_area_unit_price;
      IconicsTextView tvItemSalesAreaUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSalesAreaUnitPrice == null) {
        break missingId;
      }

      id = R.id.tv_line_hoz;
      TextView tvLineHoz = ViewBindings.findChildViewById(rootView, id);
      if (tvLineHoz == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_price_2;
      TextView tvPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice2 == null) {
        break missingId;
      }

      id = R.id.tv_price_sold_lease;
      TextView tvPriceSoldLease = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceSoldLease == null) {
        break missingId;
      }

      id = R.id.tv_profit_loss;
      TextView tvProfitLoss = ViewBindings.findChildViewById(rootView, id);
      if (tvProfitLoss == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds. A root that is not a LinearLayout raises a
      // ClassCastException, not the missing-view error.
      return new DetailDealHistoryRowBinding((LinearLayout) rootView, chgTags, fblEstateAddress,
          llDateYDM, llDetailDealHistoryRow, llItemArea, llPrice, llProfitLoss,
          propertyDetailPriceDescExtraCurrency, propertyDetailWhiteGreenFormDesc,
          rlDealHistoryRowToOtherView, tvAddress, tvContract, tvDateDm, tvDateY, tvDistrictEstate,
          tvItemBuildArea, tvItemBuildAreaTitle, tvItemBuildAreaUnitPrice, tvItemSalesArea,
          tvItemSalesAreaTitle, tvItemSalesAreaUnitPrice, tvLineHoz, tvPrice, tvPrice2,
          tvPriceSoldLease, tvProfitLoss);
    }
    // getResourceName returns the full name in the form package:id/entry. For example, a missing
    // tvPrice2 yields a name ending in id/tv_price_2.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined with that resource name, so the log shows which
    // layout id is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
