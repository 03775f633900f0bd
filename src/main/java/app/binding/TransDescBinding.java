/*
 * Gives typed access to the views of the trans_desc layout: estate names, an address, unit info, a
 * price title and a sold price inside a LinearLayout row. inflate creates the layout and passes
 * its root to bind. bind resolves the seven children in a fixed order and constructs the binding
 * only when all are present. Otherwise it throws an exception naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class TransDescBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout soldPriceLayout;

  @NonNull
  public final IconicsTextView address;

  @NonNull
  public final TextView estateName;

  @NonNull
  public final TextView estateNameEng;

  @NonNull
  public final IconicsTextView priceTitle;

  @NonNull
  public final IconicsTextView soldPrice;

  @NonNull
  public final IconicsTextView unitInfo;

  public TransDescBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout soldPriceLayout,
      @NonNull IconicsTextView address, @NonNull TextView estateName,
      @NonNull TextView estateNameEng, @NonNull IconicsTextView priceTitle,
      @NonNull IconicsTextView soldPrice, @NonNull IconicsTextView unitInfo) {
    this.rootView = rootView;
    this.soldPriceLayout = soldPriceLayout;
    this.address = address;
    this.estateName = estateName;
    this.estateNameEng = estateNameEng;
    this.priceTitle = priceTitle;
    this.soldPrice = soldPrice;
    this.unitInfo = unitInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;

  }

  @NonNull
  public static TransDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false makes the inflater return this layout's root instead of the parent. The
    // view is added by hand afterwards, so root must be non-null when attachToRoot is true.
    View rootView = inflater.inflate(R.layout.trans_desc, root, false);
    if (attachToRoot) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  @NonNull
  public static TransDescBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it naming the view that was not found. No
    // later lookups run after a missing view.
    missingId: {
      id = R.id.ll_sold_price;
      LinearLayout soldPriceLayout = ViewBindings.findChildViewById(rootView, id);
      if (soldPriceLayout == null) {
        break missingId;
      }

      id = R.id.tv_address;
      // The target type is inferred from the variable, so the view under this id must be an
      // IconicsTextView. A plain TextView with the same id would throw ClassCastException instead
      // of the missing-view message.
      IconicsTextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.tv_estate_name;
      TextView estateName = ViewBindings.findChildViewById(rootView, id);
      if (estateName == null) {
        break missingId;
      }

      id = R.id.tv_estate_name_eng;
      TextView estateNameEng = ViewBindings.findChildViewById(rootView, id);
      if (estateNameEng == null) {
        break missingId;
      }

      id = R.id.tv_price_title;
      IconicsTextView priceTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceTitle == null) {
        break missingId;
      }

      id = R.id.tv_sold_price;
      IconicsTextView soldPrice = ViewBindings.findChildViewById(rootView, id);
      if (soldPrice == null) {
        break missingId;
      }

      id = R.id.tv_unit_info;
      IconicsTextView unitInfo = ViewBindings.findChildViewById(rootView, id);
      if (unitInfo == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null. The cast requires the layout root
      // to be a LinearLayout.
      return new TransDescBinding((LinearLayout) rootView, soldPriceLayout, address, estateName,
          estateNameEng, priceTitle, soldPrice, unitInfo);
    }
    // getResourceName turns the failing id into package:id/name text, e.g. one ending in
    // id/tv_sold_price when the price view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
