/*
 * Creates the view binding for the latest transactions list header: a LinearLayout root containing
 * scroll containers, spinners, a radio group, navigation and info layouts, and several text views.
 * inflate optionally attaches the inflated root to a parent, then calls bind. bind looks up each
 * of eighteen children beneath the root in the order of the constructor's parameters. An instance
 * holding final references is built only when every lookup succeeds, so callers reach the views
 * without further lookups. A single absent view makes bind throw a NullPointerException that names
 * it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and assigned once by the constructor. When bind builds an instance, it has
 * already checked that none of them is null.
 */
public final class LatestTransListHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FlexboxLayout detailNavigations;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final LinearLayout llColorDesc;

  @NonNull
  public final LinearLayout llEstateInfo;

  @NonNull
  public final LinearLayout llFloorUnit;

  @NonNull
  public final LinearLayout llInfoPair;

  @NonNull
  public final LinearLayout llSpinner;

  @NonNull
  public final LinearLayout llTransDataEstateUnitViewContainer;

  @NonNull
  public final RadioGroup rgTransDataHistoryType;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final Spinner spinnerBlock;

  @NonNull
  public final Spinner spinnerState;

  @NonNull
  public final IconicsTextView tvAddress;

  @NonNull
  public final TextView tvEstateName;

  @NonNull
  public final TextView tvEstateNameEng;

  @NonNull
  public final TextView tvEstateNoRecord;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvTransTitle;

  /**
   * Stores each argument unchanged and does no null check of its own, so a direct caller must
   * supply all nineteen views.
   */
  public LatestTransListHeaderBinding(@NonNull LinearLayout root,
      @NonNull FlexboxLayout detailNavigations, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull LinearLayout llColorDesc, @NonNull LinearLayout llEstateInfo,
      @NonNull LinearLayout llFloorUnit, @NonNull LinearLayout llInfoPair,
      @NonNull LinearLayout llSpinner, @NonNull LinearLayout llTransDataEstateUnitViewContainer,
      @NonNull RadioGroup rgTransDataHistoryType, @NonNull NestedScrollView scroll,
      @NonNull Spinner spinnerBlock, @NonNull Spinner spinnerState,
      @NonNull IconicsTextView tvAddress, @NonNull TextView tvEstateName,
      @NonNull TextView tvEstateNameEng, @NonNull TextView tvEstateNoRecord,
      @NonNull TextView tvTerms, @NonNull TextView tvTransTitle) {
    this.root = root;
    this.detailNavigations = detailNavigations;
    this.horizontalScrollView = horizontalScrollView;
    this.llColorDesc = llColorDesc;
    this.llEstateInfo = llEstateInfo;
    this.llFloorUnit = llFloorUnit;
    this.llInfoPair = llInfoPair;
    this.llSpinner = llSpinner;
    this.llTransDataEstateUnitViewContainer = llTransDataEstateUnitViewContainer;
    this.rgTransDataHistoryType = rgTransDataHistoryType;
    this.scroll = scroll;
    this.spinnerBlock = spinnerBlock;
    this.spinnerState = spinnerState;
    this.tvAddress = tvAddress;
    this.tvEstateName = tvEstateName;
    this.tvEstateNameEng = tvEstateNameEng;
    this.tvEstateNoRecord = tvEstateNoRecord;
    this.tvTerms = tvTerms;
    this.tvTransTitle = tvTransTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LatestTransListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. When attachToParent is true the root is added with addView
    // afterwards, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.latest_trans_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatestTransListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives all eighteen checks a single exit: any missing view breaks out to
    // the code after the block, with id holding the lookup that failed.
    missingId: {
      // Lookups run in constructor order, so if both detail_navigations and tv_terms were absent,
      // only detail_navigations would be reported.
      id = R.id.detail_navigations;
      FlexboxLayout detailNavigations = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailNavigations == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      // Each result is cast to the type the layout is expected to use. A view with the right id
      // but a different class fails here with ClassCastException and never reaches the
      // constructor.
      HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.ll_color_desc;
      LinearLayout llColorDesc = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llColorDesc == null) {
        break missingId;
      }

      id = R.id.ll_estate_info;
      LinearLayout llEstateInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llEstateInfo == null) {
        break missingId;
      }

      id = R.id.ll_floor_unit;
      LinearLayout llFloorUnit = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llFloorUnit == null) {
        break missingId;
      }

      id = R.id.ll_info_pair;
      LinearLayout llInfoPair = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llInfoPair == null) {
        break missingId;
      }

      id = R.id.ll_spinner;
      LinearLayout llSpinner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llSpinner == null) {
        break missingId;
      }

      id = R.id.ll_trans_data_estate_unit_view_container;
      LinearLayout llTransDataEstateUnitViewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTransDataEstateUnitViewContainer == null) {
        break missingId;
      }

      id = R.id.rg_trans_data_history_type;
      RadioGroup rgTransDataHistoryType = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgTransDataHistoryType == null) {
        break missingId;
      }

      id = R.id.scroll;
      // findChildViewById searches the views under the root, so scroll may sit at any depth; the
      // root itself is never matched.
      NestedScrollView scroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.spinner_block;
      Spinner spinnerBlock = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerBlock == null) {
        break missingId;
      }

      id = R.id.spinner_state;
      // Both spinners are required, and this binding has no optional views, so a layout lacking
      // either one cannot be bound by this class.
      Spinner spinnerState = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerState == null) {
        break missingId;
      }

      id = R.id.tv_address;
      IconicsTextView tvAddress = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_estate_name;
      TextView tvEstateName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEstateName == null) {
        break missingId;
      }

      id = R.id.tv_estate_name_eng;
      TextView tvEstateNameEng = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEstateNameEng == null) {
        break missingId;
      }

      id = R.id.tv_estate_no_record;
      TextView tvEstateNoRecord = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEstateNoRecord == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.tv_trans_title;
      TextView tvTransTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTransTitle == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout. The eighteen located
      // children follow in parameter order.
      return new LatestTransListHeaderBinding((LinearLayout) rootView, detailNavigations,
          horizontalScrollView, llColorDesc, llEstateInfo, llFloorUnit, llInfoPair, llSpinner,
          llTransDataEstateUnitViewContainer, rgTransDataHistoryType, scroll, spinnerBlock,
          spinnerState, tvAddress, tvEstateName, tvEstateNameEng, tvEstateNoRecord, tvTerms,
          tvTransTitle);
    }
    // getResourceName turns the stored id into a readable name, so a missing spinner_state is
    // reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
