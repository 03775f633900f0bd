/*
 * Gives typed access to the views of the valuation header layout. These are a search bar holding
 * an edit field and a clear control, plus text views for the estate search, the not-found notice,
 * the result title, a description, an explanation and a professional-valuation entry. inflate
 * builds the layout and hands it to bind. bind looks up each id in a fixed order and either
 * returns the binding or throws a NullPointerException that names the first id missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.squarefoot.app.R;

public final class ValuationHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as FrameLayout, not Button, so any click handling goes through the general View API. The
   * layout must declare a FrameLayout at this id, or the lookup in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout btnClearEdtSearch;

  /**
   * An EditText, so callers can read or clear the query through its text methods.
   */
  @NonNull
  public final EditText edtSearch;

  @NonNull
  public final LinearLayout llSearchBar;

  @NonNull
  public final TextView tvEstateSearch;

  @NonNull
  public final TextView tvPropertyValuationNotFound;

  @NonNull
  public final TextView tvResultTitle;

  @NonNull
  public final TextView tvTitleDesc;

  @NonNull
  public final TextView tvValuationExplain;

  @NonNull
  public final TextView tvValuationProfessional;

  public ValuationHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnClearEdtSearch, @NonNull EditText edtSearch,
      @NonNull LinearLayout llSearchBar, @NonNull TextView tvEstateSearch,
      @NonNull TextView tvPropertyValuationNotFound, @NonNull TextView tvResultTitle,
      @NonNull TextView tvTitleDesc, @NonNull TextView tvValuationExplain,
      @NonNull TextView tvValuationProfessional) {
    this.rootView = rootView;
    this.btnClearEdtSearch = btnClearEdtSearch;
    this.edtSearch = edtSearch;
    this.llSearchBar = llSearchBar;
    this.tvEstateSearch = tvEstateSearch;
    this.tvPropertyValuationNotFound = tvPropertyValuationNotFound;
    this.tvResultTitle = tvResultTitle;
    this.tvTitleDesc = tvTitleDesc;
    this.tvValuationExplain = tvValuationExplain;
    this.tvValuationProfessional = tvValuationProfessional;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValuationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the view is never attached during inflation. Attachment happens only in
    // the branch below.
    View root = inflater.inflate(R.layout.valuation_header, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValuationHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // btn_clear_edtSearch is checked first, so it is the id reported if the header layout lacks
      // it and later views too.
      id = R.id.btn_clear_edtSearch;
      FrameLayout btnClearEdtSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearEdtSearch == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      EditText edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.ll_search_bar;
      LinearLayout llSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (llSearchBar == null) {
        break missingId;
      }

      id = R.id.tv_estate_search;
      TextView tvEstateSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvEstateSearch == null) {
        break missingId;
      }

      id = R.id.tv_property_valuation_not_found;
      TextView tvPropertyValuationNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyValuationNotFound == null) {
        break missingId;
      }

      id = R.id.tv_result_title;
      TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView tvTitleDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDesc == null) {
        break missingId;
      }

      id = R.id.tv_valuation_explain;
      TextView tvValuationExplain = ViewBindings.findChildViewById(rootView, id);
      if (tvValuationExplain == null) {
        break missingId;
      }

      id = R.id.tv_valuation_professional;
      TextView tvValuationProfessional = ViewBindings.findChildViewById(rootView, id);
      if (tvValuationProfessional == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all nine child lookups succeed. A root of another
      // type raises a ClassCastException, not the missing-view error.
      return new ValuationHeaderBinding((LinearLayout) rootView, btnClearEdtSearch, edtSearch,
          llSearchBar, tvEstateSearch, tvPropertyValuationNotFound, tvResultTitle, tvTitleDesc,
          tvValuationExplain, tvValuationProfessional);
    }
    // id still holds the id of the lookup that failed, so getResourceName names the missing view
    // in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
