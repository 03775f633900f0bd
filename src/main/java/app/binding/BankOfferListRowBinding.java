/*
 * Wraps one inflated bank offer row so callers reach its sixteen child views through typed final
 * fields instead of repeated lookups. inflate creates the view from R.layout.bank_offer_list_row
 * and passes it to bind. bind can also be called alone on a view that already exists, such as a
 * recycled row. bind resolves every required child before constructing the object, so a binding it
 * returns never holds a null field, and getRoot returns the same LinearLayout that rootView holds.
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

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class BankOfferListRowBinding implements ViewBinding {
  /**
   * Top-level view of the row. bind gets it by casting the view it was given, not by an id lookup.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView bankLogo;

  /**
   * Bound from itv_phone. It is an IconicsTextView, which is still a TextView subclass, so
   * ordinary text calls work on it.
   */
  @NonNull
  public final IconicsTextView itvPhone;

  @NonNull
  public final TextView tvBankHibor;

  @NonNull
  public final TextView tvBankName;

  @NonNull
  public final TextView tvOtherInfo;

  @NonNull
  public final TextView tvOtherInfoShow;

  @NonNull
  public final TextView tvPlanCashRebate;

  @NonNull
  public final TextView tvPlanCashRebateTitle;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanPenalty;

  @NonNull
  public final TextView tvPlanPenaltyTitle;

  @NonNull
  public final TextView tvPlanRate;

  @NonNull
  public final TextView tvPlanRatePercentage;

  @NonNull
  public final TextView tvPlanRatePercentageTitle;

  @NonNull
  public final TextView tvPlanRateTitle;

  @NonNull
  public final TextView tvUpdated;

  /**
   * Stores each view as given, without checks. bind is the path that guarantees none are null, so
   * a caller using this directly must keep that rule itself.
   */
  public BankOfferListRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView bankLogo,
      @NonNull IconicsTextView itvPhone, @NonNull TextView tvBankHibor,
      @NonNull TextView tvBankName, @NonNull TextView tvOtherInfo,
      @NonNull TextView tvOtherInfoShow, @NonNull TextView tvPlanCashRebate,
      @NonNull TextView tvPlanCashRebateTitle, @NonNull TextView tvPlanName,
      @NonNull TextView tvPlanPenalty, @NonNull TextView tvPlanPenaltyTitle,
      @NonNull TextView tvPlanRate, @NonNull TextView tvPlanRatePercentage,
      @NonNull TextView tvPlanRatePercentageTitle, @NonNull TextView tvPlanRateTitle,
      @NonNull TextView tvUpdated) {
    this.rootView = rootView;
    this.bankLogo = bankLogo;
    this.itvPhone = itvPhone;
    this.tvBankHibor = tvBankHibor;
    this.tvBankName = tvBankName;
    this.tvOtherInfo = tvOtherInfo;
    this.tvOtherInfoShow = tvOtherInfoShow;
    this.tvPlanCashRebate = tvPlanCashRebate;
    this.tvPlanCashRebateTitle = tvPlanCashRebateTitle;
    this.tvPlanName = tvPlanName;
    this.tvPlanPenalty = tvPlanPenalty;
    this.tvPlanPenaltyTitle = tvPlanPenaltyTitle;
    this.tvPlanRate = tvPlanRate;
    this.tvPlanRatePercentage = tvPlanRatePercentage;
    this.tvPlanRatePercentageTitle = tvPlanRatePercentageTitle;
    this.tvPlanRateTitle = tvPlanRateTitle;
    this.tvUpdated = tvUpdated;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BankOfferListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // still supplies LayoutParams for the new root. Attaching is done by hand below, so bind
    // always receives the row's own root rather than the parent.
    View root = inflater.inflate(R.layout.bank_offer_list_row, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BankOfferListRowBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup. When a lookup fails, the block is left with id still
    // naming that view, and the code after the block reports it.
    int id;
    // Each check breaks out of this labeled block at the first missing view, which skips the
    // remaining lookups and the constructor. The return inside the block runs only when all
    // sixteen views are found.
    missingId: {
      id = R.id.img_bank_logo;
      // Searches rootView's children for the id. A null result means the layout in use has no view
      // with this id.
      ImageView bankLogo = ViewBindings.findChildViewById(rootView, id);
      if (bankLogo == null) {
        break missingId;
      }

      id = R.id.itv_phone;
      IconicsTextView itvPhone = ViewBindings.findChildViewById(rootView, id);
      if (itvPhone == null) {
        break missingId;
      }

      id = R.id.tv_bank_hibor;
      TextView tvBankHibor = ViewBindings.findChildViewById(rootView, id);
      if (tvBankHibor == null) {
        break missingId;
      }

      id = R.id.tv_bank_name;
      TextView tvBankName = ViewBindings.findChildViewById(rootView, id);
      if (tvBankName == null) {
        break missingId;
      }

      id = R.id.tv_other_info;
      TextView tvOtherInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherInfo == null) {
        break missingId;
      }

      id = R.id.tv_other_info_show;
      TextView tvOtherInfoShow = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherInfoShow == null) {
        break missingId;
      }

      id = R.id.tv_plan_cash_rebate;
      TextView tvPlanCashRebate = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanCashRebate == null) {
        break missingId;
      }

      id = R.id.tv_plan_cash_rebate_title;
      TextView tvPlanCashRebateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanCashRebateTitle == null) {
        break missingId;
      }

      id = R.id.tv_plan_name;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tv_plan_penalty;
      TextView tvPlanPenalty = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPenalty == null) {
        break missingId;
      }

      id = R.id.tv_plan_penalty_title;
      TextView tvPlanPenaltyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPenaltyTitle == null) {
        break missingId;
      }

      id = R.id.tv_plan_rate;
      TextView tvPlanRate = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanRate == null) {
        break missingId;
      }

      id = R.id.tv_plan_rate_percentage;
      TextView tvPlanRatePercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanRatePercentage == null) {
        break missingId;
      }

      id = R.id.tv_plan_rate_percentage_title;
      TextView tvPlanRatePercentageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanRatePercentageTitle == null) {
        break missingId;
      }

      id = R.id.tv_plan_rate_title;
      TextView tvPlanRateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanRateTitle == null) {
        break missingId;
      }

      id = R.id.tv_updated;
      TextView tvUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdated == null) {
        break missingId;
      }

      // rootView must be a LinearLayout. A root of another class fails here with
      // ClassCastException, not with the missing-view error.
      return new BankOfferListRowBinding((LinearLayout) rootView, bankLogo, itvPhone, tvBankHibor,
          tvBankName, tvOtherInfo, tvOtherInfoShow, tvPlanCashRebate, tvPlanCashRebateTitle,
          tvPlanName, tvPlanPenalty, tvPlanPenaltyTitle, tvPlanRate, tvPlanRatePercentage,
          tvPlanRatePercentageTitle, tvPlanRateTitle, tvUpdated);
    }
    // Reached only through break. getResourceName turns the numeric id into its full
    // package:type/entry name. For example, if tv_plan_name were absent, the first eight lookups
    // would succeed and the message would name that entry instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view therefore fails at bind time, not later at the first use of a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
