/*
 * Typed holder for the constituent estates section. bind resolves its seven named children once so
 * callers can use final fields. inflate creates the view from R.layout.epi_constituent_estates and
 * passes it to bind, and bind can also be called alone on an existing view. The root is stored
 * twice, as rootView and as llContent, so both fields refer to the same LinearLayout.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import hk.com.squarefoot.app.R;

public final class EpiConstituentEstatesBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llLayoutOptions;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llPopularEstatesList;

  @NonNull
  public final RadioGroup rgLayoutOptions;

  @NonNull
  public final TabLayout tlPopularEstatesArea;

  @NonNull
  public final TextView tvConstituentEstates;

  @NonNull
  public final TextView tvNoRelevantInfo;

  @NonNull
  public final TextView tvPreMonth;

  public EpiConstituentEstatesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llLayoutOptions, @NonNull LinearLayout llContent,
      @NonNull LinearLayout llPopularEstatesList, @NonNull RadioGroup rgLayoutOptions,
      @NonNull TabLayout tlPopularEstatesArea, @NonNull TextView tvConstituentEstates,
      @NonNull TextView tvNoRelevantInfo, @NonNull TextView tvPreMonth) {
    this.rootView = rootView;
    this.llLayoutOptions = llLayoutOptions;
    this.llContent = llContent;
    this.llPopularEstatesList = llPopularEstatesList;
    this.rgLayoutOptions = rgLayoutOptions;
    this.tlPopularEstatesArea = tlPopularEstatesArea;
    this.tvConstituentEstates = tvConstituentEstates;
    this.tvNoRelevantInfo = tvNoRelevantInfo;
    this.tvPreMonth = tvPreMonth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpiConstituentEstatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attaching happens below, and only when asked,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.epi_constituent_estates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpiConstituentEstatesBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break means a lookup failed and id names that view. Falling through to
    // the return means all seven lookups succeeded.
    missingId: {
      // This field is bound from ll_layout_options_1, and rgLayoutOptions below from
      // rg_layout_options_1.
      id = R.id.ll_layout_options_1;
      LinearLayout llLayoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (llLayoutOptions == null) {
        break missingId;
      }

      // llContent is the root itself, not a child lookup, so it can never be missing. The cast
      // needs rootView to be a LinearLayout and throws ClassCastException otherwise, before the
      // remaining lookups run.
      LinearLayout llContent = (LinearLayout) rootView;

      id = R.id.ll_popular_estates_list;
      LinearLayout llPopularEstatesList = ViewBindings.findChildViewById(rootView, id);
      if (llPopularEstatesList == null) {
        break missingId;
      }

      id = R.id.rg_layout_options_1;
      RadioGroup rgLayoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (rgLayoutOptions == null) {
        break missingId;
      }

      id = R.id.tl_popular_estates_area;
      TabLayout tlPopularEstatesArea = ViewBindings.findChildViewById(rootView, id);
      if (tlPopularEstatesArea == null) {
        break missingId;
      }

      id = R.id.tv_constituent_estates;
      TextView tvConstituentEstates = ViewBindings.findChildViewById(rootView, id);
      if (tvConstituentEstates == null) {
        break missingId;
      }

      id = R.id.tv_no_relevant_info;
      TextView tvNoRelevantInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRelevantInfo == null) {
        break missingId;
      }

      id = R.id.tv_pre_month;
      TextView tvPreMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvPreMonth == null) {
        break missingId;
      }

      // rootView is cast again for the rootView field, giving the same object already held as
      // llContent.
      return new EpiConstituentEstatesBinding((LinearLayout) rootView, llLayoutOptions, llContent,
          llPopularEstatesList, rgLayoutOptions, tlPopularEstatesArea, tvConstituentEstates,
          tvNoRelevantInfo, tvPreMonth);
    }
    // Converts the failed id to its resource name so the exception names the missing view. For
    // example, a layout without tv_pre_month reaches this point after the six earlier lookups
    // succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
