/*
 * Holds the views of the sub-price block, a LinearLayout root with two RelativeLayout rows and ten
 * text views split into build-area and sales-area groups plus a description. inflate builds the
 * layout and calls bind. bind resolves all twelve children by id in a fixed order and returns a
 * binding only when every one was found; otherwise it throws, naming the first missing id.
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

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class SubPriceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rlBuildArea;

  @NonNull
  public final RelativeLayout rlSalesArea;

  @NonNull
  public final TextView tvSubPriceBuild;

  @NonNull
  public final TextView tvSubPriceBuildArea;

  @NonNull
  public final TextView tvSubPriceBuildAreaNotVerified;

  @NonNull
  public final TextView tvSubPriceBuildAreaUnitPrice;

  @NonNull
  public final TextView tvSubPriceDesc;

  @NonNull
  public final TextView tvSubPriceSales;

  @NonNull
  public final TextView tvSubPriceSalesArea;

  @NonNull
  public final TextView tvSubPriceSalesAreaNotVerified;

  @NonNull
  public final TextView tvSubPriceSalesAreaUnitPrice;

  public SubPriceBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout rlBuildArea,
      @NonNull RelativeLayout rlSalesArea, @NonNull TextView tvSubPriceBuild,
      @NonNull TextView tvSubPriceBuildArea, @NonNull TextView tvSubPriceBuildAreaNotVerified,
      @NonNull TextView tvSubPriceBuildAreaUnitPrice, @NonNull TextView tvSubPriceDesc,
      @NonNull TextView tvSubPriceSales, @NonNull TextView tvSubPriceSalesArea,
      @NonNull TextView tvSubPriceSalesAreaNotVerified,
      @NonNull TextView tvSubPriceSalesAreaUnitPrice) {
    this.rootView = rootView;
    this.rlBuildArea = rlBuildArea;
    this.rlSalesArea = rlSalesArea;
    this.tvSubPriceBuild = tvSubPriceBuild;
    this.tvSubPriceBuildArea = tvSubPriceBuildArea;
    this.tvSubPriceBuildAreaNotVerified = tvSubPriceBuildAreaNotVerified;
    this.tvSubPriceBuildAreaUnitPrice = tvSubPriceBuildAreaUnitPrice;
    this.tvSubPriceDesc = tvSubPriceDesc;
    this.tvSubPriceSales = tvSubPriceSales;
    this.tvSubPriceSalesArea = tvSubPriceSalesArea;
    this.tvSubPriceSalesAreaNotVerified = tvSubPriceSalesAreaNotVerified;
    this.tvSubPriceSalesAreaUnitPrice = tvSubPriceSalesAreaUnitPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the call return the inflated root, which bind needs;
    // attachToParent then decides whether it is added to parent.
    View root = inflater.inflate(R.layout.ll_sub_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubPriceBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break means a lookup failed, and id still holds that lookup's id. For
    // example, if tv_sub_price_desc is missing, the six lookups before it succeed, the seventh
    // breaks, and the message names tv_sub_price_desc; the sales lookups after it never run.
    missingId: {
      id = R.id.rl_build_area;
      RelativeLayout rlBuildArea = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlBuildArea == null) {
        break missingId;
      }

      id = R.id.rl_sales_area;
      RelativeLayout rlSalesArea = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlSalesArea == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build;
      TextView tvSubPriceBuild = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceBuild == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build_area;
      TextView tvSubPriceBuildArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceBuildArea == null) {
        break missingId;
      }

      // The id name uses mixed case, AreaNotVerified, unlike the other ids here; it must match the
      // layout exactly or this lookup fails.
      id = R.id.tv_sub_price_build_AreaNotVerified;
      // A view found with this id but of another type throws ClassCastException at this cast, not
      // the missing-view error.
      TextView tvSubPriceBuildAreaNotVerified = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceBuildAreaNotVerified == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build_area_unit_price;
      TextView tvSubPriceBuildAreaUnitPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceBuildAreaUnitPrice == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_desc;
      TextView tvSubPriceDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceDesc == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales;
      TextView tvSubPriceSales = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceSales == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales_area;
      TextView tvSubPriceSalesArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceSalesArea == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales_AreaNotVerified;
      TextView tvSubPriceSalesAreaNotVerified = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceSalesAreaNotVerified == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales_area_unit_price;
      TextView tvSubPriceSalesAreaUnitPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubPriceSalesAreaUnitPrice == null) {
        break missingId;
      }

      // The root must be a LinearLayout, since the cast happens here after every child was found.
      return new SubPriceBinding((LinearLayout) rootView, rlBuildArea, rlSalesArea, tvSubPriceBuild,
          tvSubPriceBuildArea, tvSubPriceBuildAreaNotVerified, tvSubPriceBuildAreaUnitPrice,
          tvSubPriceDesc, tvSubPriceSales, tvSubPriceSalesArea, tvSubPriceSalesAreaNotVerified,
          tvSubPriceSalesAreaUnitPrice);
    }
    // getResourceName turns the int id into its resource name so the error says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
