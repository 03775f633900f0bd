/*
 * Binds one row layout that holds a LinearLayout container, a date text view and a plain View.
 * bind looks up the three children by id in order and stops at the first absent one, throwing a
 * NullPointerException that names it. Otherwise it wraps the three children with the root in a new
 * binding.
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
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class DealDetailItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llDealDetail;

  @NonNull
  public final TextView tvDealDate;

  @NonNull
  public final View vDealDetail;

  public DealDetailItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llDealDetail, @NonNull TextView tvDealDate,
      @NonNull View vDealDetail) {
    this.rootView = rootView;
    this.llDealDetail = llDealDetail;
    this.tvDealDate = tvDealDate;
    this.vDealDetail = vDealDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DealDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the row is added to parent only when asked, which needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.detail_deal_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DealDetailItemBinding bind(@NonNull View rootView) {
    // When a view is missing, id names it in the exception below.
    int id;
    missingId: {
      id = R.id.ll_deal_detail;
      LinearLayout llDealDetail = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_deal_detail);
      if (llDealDetail == null) {
        break missingId;
      }

      id = R.id.tv_deal_date;
      TextView tvDealDate = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_deal_date);
      if (tvDealDate == null) {
        break missingId;
      }

      id = R.id.v_deal_detail;
      // No cast here, so v_deal_detail may be any View type; only its absence ends the lookup.
      View vDealDetail = ViewBindings.findChildViewById(rootView, R.id.v_deal_detail);
      if (vDealDetail == null) {
        break missingId;
      }

      // The root must be a LinearLayout, since getRoot returns it as one and the cast throws
      // otherwise.
      return new DealDetailItemBinding((LinearLayout) rootView, llDealDetail, tvDealDate,
          vDealDetail);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
