/*
 * Gives typed access to the views of the detail_chart layout: a combined chart, its title and tip
 * text, a loading overlay with a progress bar, and three option rows (room, unit rent, year), each
 * a LinearLayout holding a RadioGroup, plus spinners for rooms and years. inflate creates the
 * layout and hands its root to bind. bind resolves all thirteen children in a fixed order and
 * fails on the first missing one. The instance holds each view in a final field, so one binding
 * serves for the lifetime of the view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.CombinedChart;

import hk.com.squarefoot.app.R;

import androidx.viewbinding.ViewBindings;

public final class DetailChartBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CombinedChart chart;

  @NonNull
  public final FrameLayout loadingDialog;

  @NonNull
  public final LinearLayout roomOptionsLayout;

  @NonNull
  public final LinearLayout unitRentOptionsLayout;

  @NonNull
  public final LinearLayout yearOptionsLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup roomOptionsGroup;

  @NonNull
  public final RadioGroup unitRentOptionsGroup;

  @NonNull
  public final RadioGroup yearOptionsGroup;

  @NonNull
  public final Spinner roomsSpinner;

  @NonNull
  public final Spinner yearsSpinner;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView chartTitle;

  public DetailChartBinding(@NonNull FrameLayout rootView, @NonNull CombinedChart chart,
      @NonNull FrameLayout loadingDialog, @NonNull LinearLayout roomOptionsLayout,
      @NonNull LinearLayout unitRentOptionsLayout, @NonNull LinearLayout yearOptionsLayout,
      @NonNull ProgressBar progressBar, @NonNull RadioGroup roomOptionsGroup,
      @NonNull RadioGroup unitRentOptionsGroup, @NonNull RadioGroup yearOptionsGroup,
      @NonNull Spinner roomsSpinner, @NonNull Spinner yearsSpinner, @NonNull TextView tipText,
      @NonNull TextView chartTitle) {
    this.rootView = rootView;
    this.chart = chart;
    this.loadingDialog = loadingDialog;
    this.roomOptionsLayout = roomOptionsLayout;
    this.unitRentOptionsLayout = unitRentOptionsLayout;
    this.yearOptionsLayout = yearOptionsLayout;
    this.progressBar = progressBar;
    this.roomOptionsGroup = roomOptionsGroup;
    this.unitRentOptionsGroup = unitRentOptionsGroup;
    this.yearOptionsGroup = yearOptionsGroup;
    this.roomsSpinner = roomsSpinner;
    this.yearsSpinner = yearsSpinner;
    this.tipText = tipText;
    this.chartTitle = chartTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrows ViewBinding's View return type to FrameLayout, matching the cast applied in bind.
    return rootView;

  }

  @NonNull
  public static DetailChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false keeps the inflater from returning the parent, so bind receives the chart
    // layout's own root. When attachToRoot is true, root must be non-null for addView.
    View rootView = inflater.inflate(R.layout.detail_chart, root, false);
    if (attachToRoot) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  @NonNull
  public static DetailChartBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a break always leaves id naming the view
    // that failed. If both spinners were missing, only spinner_rooms would be reported, since the
    // block exits at the first null.
    missingId: {
      id = R.id.chart;
      // findChildViewById infers its result type from the variable. A view with this id but of
      // another class fails with ClassCastException rather than the missing-view message.
      CombinedChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.fl_loading_dialog;
      FrameLayout loadingDialog = ViewBindings.findChildViewById(rootView, id);
      if (loadingDialog == null) {
        break missingId;
      }

      id = R.id.ll_layout_room_options;
      LinearLayout roomOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomOptionsLayout == null) {
        break missingId;
      }

      id = R.id.ll_layout_unit_rent_options;
      LinearLayout unitRentOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitRentOptionsLayout == null) {
        break missingId;
      }

      id = R.id.ll_layout_year_options;
      LinearLayout yearOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (yearOptionsLayout == null) {
        break missingId;
      }

      // The same progressBar id is used by other layouts; the lookup is scoped to this root's
      // children, so those layouts do not interfere.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rg_layout_room_options;
      RadioGroup roomOptionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (roomOptionsGroup == null) {
        break missingId;
      }

      id = R.id.rg_layout_unit_rent_options;
      RadioGroup unitRentOptionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitRentOptionsGroup == null) {
        break missingId;
      }

      id = R.id.rg_layout_year_options;
      RadioGroup yearOptionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (yearOptionsGroup == null) {
        break missingId;
      }

      id = R.id.spinner_rooms;
      Spinner roomsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (roomsSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_years;
      Spinner yearsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (yearsSpinner == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.tv_chart_title;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. The cast also requires the
      // layout root to be a FrameLayout.
      return new DetailChartBinding((FrameLayout) rootView, chart, loadingDialog, roomOptionsLayout,
          unitRentOptionsLayout, yearOptionsLayout, progressBar, roomOptionsGroup,
          unitRentOptionsGroup, yearOptionsGroup, roomsSpinner, yearsSpinner, tipText, chartTitle);
    }
    // Converts the failing id to its package:id/name form for the exception text, for example one
    // ending in id/tv_chart_title when the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
