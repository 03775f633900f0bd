/*
 * Wraps the views of the R.layout.estate_compare_table layout in one object with a final, non-null
 * field for each view. inflate builds the view tree and passes its root to bind. bind looks up
 * each required child by ID in a fixed order. It either returns a binding with every field set or
 * throws NullPointerException naming the first ID it could not find. The root must be a
 * FrameLayout and is stored twice, as rootView and as container, and no field changes after
 * construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;

public final class EstateCompareTableBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MaterialCardView compareCard;

  /**
   * Not a child lookup but the root view itself, cast to FrameLayout in bind.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final HorizontalScrollView hsvTable;

  @NonNull
  public final FlexboxLayout lbEstateList;

  @NonNull
  public final LinearLayout scrollHint;

  @NonNull
  public final TextView sectionTopTitle;

  @NonNull
  public final TableLayout tbItemCompare;

  @NonNull
  public final TextView tvReset;

  @NonNull
  public final TextView tvScrollHint;

  @NonNull
  public final TextView tvSelectAll;

  public EstateCompareTableBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView compareCard, @NonNull FrameLayout container,
      @NonNull HorizontalScrollView hsvTable, @NonNull FlexboxLayout lbEstateList,
      @NonNull LinearLayout scrollHint, @NonNull TextView sectionTopTitle,
      @NonNull TableLayout tbItemCompare, @NonNull TextView tvReset, @NonNull TextView tvScrollHint,
      @NonNull TextView tvSelectAll) {
    this.rootView = rootView;
    this.compareCard = compareCard;
    this.container = container;
    this.hsvTable = hsvTable;
    this.lbEstateList = lbEstateList;
    this.scrollHint = scrollHint;
    this.sectionTopTitle = sectionTopTitle;
    this.tbItemCompare = tbItemCompare;
    this.tvReset = tvReset;
    this.tvScrollHint = tvScrollHint;
    this.tvSelectAll = tvSelectAll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EstateCompareTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new root rather than parent, which bind needs;
    // parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.estate_compare_table, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EstateCompareTableBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // Lookups stop at the first miss, so if both hsvTable and tv_reset are absent only hsvTable is
    // reported.
    missingId: {
      id = R.id.compareCard;
      MaterialCardView compareCard = ViewBindings.findChildViewById(rootView, id);
      if (compareCard == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException rather than the
      // NullPointerException below.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.hsvTable;
      HorizontalScrollView hsvTable = ViewBindings.findChildViewById(rootView, id);
      if (hsvTable == null) {
        break missingId;
      }

      id = R.id.lb_estate_list;
      FlexboxLayout lbEstateList = ViewBindings.findChildViewById(rootView, id);
      if (lbEstateList == null) {
        break missingId;
      }

      id = R.id.scrollHint;
      LinearLayout scrollHint = ViewBindings.findChildViewById(rootView, id);
      if (scrollHint == null) {
        break missingId;
      }

      id = R.id.section_top_title;
      TextView sectionTopTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTopTitle == null) {
        break missingId;
      }

      id = R.id.tb_item_compare;
      TableLayout tbItemCompare = ViewBindings.findChildViewById(rootView, id);
      if (tbItemCompare == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.tvScrollHint;
      TextView tvScrollHint = ViewBindings.findChildViewById(rootView, id);
      if (tvScrollHint == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      return new EstateCompareTableBinding((FrameLayout) rootView, compareCard, container, hsvTable,
          lbEstateList, scrollHint, sectionTopTitle, tbItemCompare, tvReset, tvScrollHint,
          tvSelectAll);
    }
    // getResourceName gives a name of the form package:id/entry, so a missing hsvTable yields a
    // message ending in id/hsvTable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
