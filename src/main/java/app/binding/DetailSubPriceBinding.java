/*
 * Gives typed access to a detail layout made of a frame root, two linear layouts and ten text
 * views. inflate builds the view tree and hands it to bind. bind resolves every child by id in a
 * fixed order and returns a binding only when all twelve are found; otherwise it throws, naming
 * the first missing id. The binding only holds references: it sets no text and keeps no other
 * state, so callers fill the views and toggle the two linear layouts themselves.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class DetailSubPriceBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout buildAreaLayout;

  @NonNull
  public final LinearLayout salesAreaLayout;

  @NonNull
  public final TextView subPriceBuildText;

  @NonNull
  public final TextView subPriceBuildAreaText;

  @NonNull
  public final TextView subPriceBuildAreaNotVerifiedText;

  @NonNull
  public final TextView subPriceBuildAreaUnitPriceText;

  @NonNull
  public final TextView subPriceDescText;

  @NonNull
  public final TextView subPriceRemarkText;

  @NonNull
  public final TextView subPriceSalesText;

  @NonNull
  public final TextView subPriceSalesAreaText;

  @NonNull
  public final TextView subPriceSalesAreaNotVerifiedText;

  @NonNull
  public final TextView subPriceSalesAreaUnitPriceText;

  /**
   * Stores the views as given without checking them; bind is the path that ensures none of them is
   * null.
   */
  public DetailSubPriceBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout buildAreaLayout, @NonNull LinearLayout salesAreaLayout,
      @NonNull TextView subPriceBuildText, @NonNull TextView subPriceBuildAreaText,
      @NonNull TextView subPriceBuildAreaNotVerifiedText,
      @NonNull TextView subPriceBuildAreaUnitPriceText, @NonNull TextView subPriceDescText,
      @NonNull TextView subPriceRemarkText, @NonNull TextView subPriceSalesText,
      @NonNull TextView subPriceSalesAreaText, @NonNull TextView subPriceSalesAreaNotVerifiedText,
      @NonNull TextView subPriceSalesAreaUnitPriceText) {
    this.rootView = rootView;
    this.buildAreaLayout = buildAreaLayout;
    this.salesAreaLayout = salesAreaLayout;
    this.subPriceBuildText = subPriceBuildText;
    this.subPriceBuildAreaText = subPriceBuildAreaText;
    this.subPriceBuildAreaNotVerifiedText = subPriceBuildAreaNotVerifiedText;
    this.subPriceBuildAreaUnitPriceText = subPriceBuildAreaUnitPriceText;
    this.subPriceDescText = subPriceDescText;
    this.subPriceRemarkText = subPriceRemarkText;
    this.subPriceSalesText = subPriceSalesText;
    this.subPriceSalesAreaText = subPriceSalesAreaText;
    this.subPriceSalesAreaNotVerifiedText = subPriceSalesAreaNotVerifiedText;
    this.subPriceSalesAreaUnitPriceText = subPriceSalesAreaUnitPriceText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailSubPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view by hand, so bind always receives the frame root
    // rather than the parent. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.detail_sub_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailSubPriceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first one that fails ends the block with id still set to it,
    // so the error names exactly that view even when later views are also missing.
    missingId: {
      id = R.id.ll_build_area;
      LinearLayout buildAreaLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buildAreaLayout == null) {
        break missingId;
      }

      id = R.id.ll_sales_area;
      LinearLayout salesAreaLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (salesAreaLayout == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build;
      TextView subPriceBuildText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceBuildText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build_area;
      TextView subPriceBuildAreaText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceBuildAreaText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build_AreaNotVerified;
      TextView subPriceBuildAreaNotVerifiedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceBuildAreaNotVerifiedText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_build_area_unit_price;
      TextView subPriceBuildAreaUnitPriceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceBuildAreaUnitPriceText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_desc;
      TextView subPriceDescText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceDescText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_remark;
      TextView subPriceRemarkText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceRemarkText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales;
      TextView subPriceSalesText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceSalesText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales_area;
      TextView subPriceSalesAreaText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceSalesAreaText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales_AreaNotVerified;
      TextView subPriceSalesAreaNotVerifiedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceSalesAreaNotVerifiedText == null) {
        break missingId;
      }

      id = R.id.tv_sub_price_sales_area_unit_price;
      TextView subPriceSalesAreaUnitPriceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subPriceSalesAreaUnitPriceText == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed. The cast requires the layout's top view to
      // be a FrameLayout, otherwise it throws ClassCastException.
      return new DetailSubPriceBinding((FrameLayout) rootView, buildAreaLayout, salesAreaLayout,
          subPriceBuildText, subPriceBuildAreaText, subPriceBuildAreaNotVerifiedText,
          subPriceBuildAreaUnitPriceText, subPriceDescText, subPriceRemarkText, subPriceSalesText,
          subPriceSalesAreaText, subPriceSalesAreaNotVerifiedText, subPriceSalesAreaUnitPriceText);
    }
    // getResourceName turns the numeric id into its resource name for the message. The failure
    // surfaces as a NullPointerException, so code that wants to catch a missing view must catch
    // that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
