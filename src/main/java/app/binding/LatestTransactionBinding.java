/*
 * Holds the views of the latest transaction section, whose root is a LinearLayout: a radio note
 * row with a question mark, history containers, a type RadioGroup and four text views. inflate
 * builds the layout and hands it to bind. bind looks up ten children by id in a fixed order and
 * either returns a binding with every field non-null or throws on the first id it cannot find.
 * There is no other state; the object only holds these references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class LatestTransactionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout formElementRadioNoteDesc;

  @NonNull
  public final TextView formElementRadioQuestionMark;

  @NonNull
  public final LinearLayout llTransDataHistory;

  @NonNull
  public final LinearLayout llTransDataHistoryList;

  @NonNull
  public final LinearLayout llTransDataHistoryTagType;

  @NonNull
  public final RadioGroup rgTransDataHistoryType;

  @NonNull
  public final TextView tvDealTerms;

  @NonNull
  public final TextView tvDetailMore;

  @NonNull
  public final TextView tvEstateNoRecord;

  @NonNull
  public final TextView tvLatestTrans;

  public LatestTransactionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout formElementRadioNoteDesc,
      @NonNull TextView formElementRadioQuestionMark, @NonNull LinearLayout llTransDataHistory,
      @NonNull LinearLayout llTransDataHistoryList,
      @NonNull LinearLayout llTransDataHistoryTagType, @NonNull RadioGroup rgTransDataHistoryType,
      @NonNull TextView tvDealTerms, @NonNull TextView tvDetailMore,
      @NonNull TextView tvEstateNoRecord, @NonNull TextView tvLatestTrans) {
    this.rootView = rootView;
    this.formElementRadioNoteDesc = formElementRadioNoteDesc;
    this.formElementRadioQuestionMark = formElementRadioQuestionMark;
    this.llTransDataHistory = llTransDataHistory;
    this.llTransDataHistoryList = llTransDataHistoryList;
    this.llTransDataHistoryTagType = llTransDataHistoryTagType;
    this.rgTransDataHistoryType = rgTransDataHistoryType;
    this.tvDealTerms = tvDealTerms;
    this.tvDetailMore = tvDetailMore;
    this.tvEstateNoRecord = tvEstateNoRecord;
    this.tvLatestTrans = tvLatestTrans;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatestTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the inflated layout and not the parent; this is
    // what bind expects, and attaching happens afterwards only if asked for.
    View root = inflater.inflate(R.layout.epi_latest_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatestTransactionBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below. For
    // example, if tv_deal_terms is absent, the first six lookups succeed, id is left holding
    // R.id.tv_deal_terms, and the break sends control to the throw with that id.
    missingId: {
      id = R.id.formElementRadioNoteDesc;
      // findChildViewById searches the views under rootView, and the cast assumes the view with
      // this id is a LinearLayout; a view of another type throws ClassCastException and not the
      // missing-view error.
      LinearLayout formElementRadioNoteDesc = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (formElementRadioNoteDesc == null) {
        break missingId;
      }

      id = R.id.formElementRadioQuestionMark;
      TextView formElementRadioQuestionMark = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (formElementRadioQuestionMark == null) {
        break missingId;
      }

      id = R.id.ll_trans_data_history;
      LinearLayout llTransDataHistory = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTransDataHistory == null) {
        break missingId;
      }

      id = R.id.ll_trans_data_history_list;
      LinearLayout llTransDataHistoryList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTransDataHistoryList == null) {
        break missingId;
      }

      id = R.id.ll_trans_data_history_tag_type;
      LinearLayout llTransDataHistoryTagType = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTransDataHistoryTagType == null) {
        break missingId;
      }

      id = R.id.rg_trans_data_history_type;
      RadioGroup rgTransDataHistoryType = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgTransDataHistoryType == null) {
        break missingId;
      }

      id = R.id.tv_deal_terms;
      TextView tvDealTerms = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDealTerms == null) {
        break missingId;
      }

      id = R.id.tv_detail_more;
      TextView tvDetailMore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDetailMore == null) {
        break missingId;
      }

      id = R.id.tv_estate_no_record;
      TextView tvEstateNoRecord = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEstateNoRecord == null) {
        break missingId;
      }

      id = R.id.tv_latest_trans;
      TextView tvLatestTrans = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLatestTrans == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view; the root cast requires the layout root
      // to be a LinearLayout.
      return new LatestTransactionBinding((LinearLayout) rootView, formElementRadioNoteDesc,
          formElementRadioQuestionMark, llTransDataHistory, llTransDataHistoryList,
          llTransDataHistoryTagType, rgTransDataHistoryType, tvDealTerms, tvDetailMore,
          tvEstateNoRecord, tvLatestTrans);
    }
    // Only one missing id is reported per call, the first in lookup order, even if several are
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
