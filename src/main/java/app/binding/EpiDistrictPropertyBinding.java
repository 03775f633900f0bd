/*
 * Wraps the district property layout, whose FrameLayout root holds a combined chart, a loading
 * overlay, four option rows each with a radio group, buy and rent index tables and several text
 * views. inflate builds the view tree and hands it to bind. bind looks up the twenty required
 * children by id in a fixed order and builds the binding only when all are found. The first id not
 * found is turned into its resource name and thrown as a NullPointerException, so a layout that
 * drops or renames one of these views fails at bind time rather than on later use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;

import hk.com.squarefoot.app.R;

public final class EpiDistrictPropertyBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CombinedChart chart;

  @NonNull
  public final FrameLayout loadingDialog;

  @NonNull
  public final LinearLayout detailIndex;

  @NonNull
  public final LinearLayout layoutOptions;

  @NonNull
  public final LinearLayout layoutOptions1;

  @NonNull
  public final LinearLayout layoutOptions2;

  @NonNull
  public final LinearLayout layoutOptions3;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioGroup radioGroup1;

  @NonNull
  public final RadioGroup radioGroup2;

  @NonNull
  public final RadioGroup radioGroup3;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TableLayout indexBuyTable;

  @NonNull
  public final TableLayout indexRentTable;

  @NonNull
  public final TextView chartNoDataText;

  @NonNull
  public final TextView chartTitleText;

  @NonNull
  public final TextView historicalDataButton;

  @NonNull
  public final TextView indexNameBuyText;

  @NonNull
  public final TextView indexNameRentText;

  /**
   * Stores the references as passed; instances normally come from bind, which has already checked
   * each view for null.
   */
  public EpiDistrictPropertyBinding(@NonNull FrameLayout rootView, @NonNull CombinedChart chart,
      @NonNull FrameLayout loadingDialog, @NonNull LinearLayout detailIndex,
      @NonNull LinearLayout layoutOptions, @NonNull LinearLayout layoutOptions1,
      @NonNull LinearLayout layoutOptions2, @NonNull LinearLayout layoutOptions3,
      @NonNull ProgressBar progressBar, @NonNull RadioGroup radioGroup,
      @NonNull RadioGroup radioGroup1, @NonNull RadioGroup radioGroup2,
      @NonNull RadioGroup radioGroup3, @NonNull TextView tipText,
      @NonNull TableLayout indexBuyTable, @NonNull TableLayout indexRentTable,
      @NonNull TextView chartNoDataText, @NonNull TextView chartTitleText,
      @NonNull TextView historicalDataButton, @NonNull TextView indexNameBuyText,
      @NonNull TextView indexNameRentText) {
    this.rootView = rootView;
    this.chart = chart;
    this.loadingDialog = loadingDialog;
    this.detailIndex = detailIndex;
    this.layoutOptions = layoutOptions;
    this.layoutOptions1 = layoutOptions1;
    this.layoutOptions2 = layoutOptions2;
    this.layoutOptions3 = layoutOptions3;
    this.progressBar = progressBar;
    this.radioGroup = radioGroup;
    this.radioGroup1 = radioGroup1;
    this.radioGroup2 = radioGroup2;
    this.radioGroup3 = radioGroup3;
    this.tipText = tipText;
    this.indexBuyTable = indexBuyTable;
    this.indexRentTable = indexRentTable;
    this.chartNoDataText = chartNoDataText;
    this.chartTitleText = chartTitleText;
    this.historicalDataButton = historicalDataButton;
    this.indexNameBuyText = indexNameBuyText;
    this.indexNameRentText = indexNameRentText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpiDistrictPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout parameters, while
    // the root is added by hand below so it is added only once.
    View root = inflater.inflate(R.layout.epi_district_property, parent, false);
    if (attachToParent) {
      // parent is nullable, so passing true with a null parent throws here.
      parent.addView(root);
    }
    // The tree is validated by bind whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static EpiDistrictPropertyBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported.
    int id;
    // break missingId leaves the block with id still holding the id just looked up, skipping the
    // return; for example, if chart is found but fl_loading_dialog is not, id is
    // R.id.fl_loading_dialog when the message is built.
    missingId: {
      id = R.id.chart;
      // findChildViewById looks the id up among rootView's children rather than on rootView
      // itself.
      CombinedChart chart = (CombinedChart) ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.fl_loading_dialog;
      FrameLayout loadingDialog = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingDialog == null) {
        break missingId;
      }

      id = R.id.ll_detail_index;
      LinearLayout detailIndex = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailIndex == null) {
        break missingId;
      }

      id = R.id.ll_layout_options;
      LinearLayout layoutOptions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }

      id = R.id.ll_layout_options_1;
      LinearLayout layoutOptions1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions1 == null) {
        break missingId;
      }

      id = R.id.ll_layout_options_2;
      LinearLayout layoutOptions2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions2 == null) {
        break missingId;
      }

      id = R.id.ll_layout_options_3;
      LinearLayout layoutOptions3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions3 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The four radio groups are looked up in the same order as the four option rows,
      // rg_layout_options through rg_layout_options_3 filling radioGroup through radioGroup3.
      id = R.id.rg_layout_options;
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rg_layout_options_1;
      RadioGroup radioGroup1 = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup1 == null) {
        break missingId;
      }

      id = R.id.rg_layout_options_2;
      RadioGroup radioGroup2 = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup2 == null) {
        break missingId;
      }

      id = R.id.rg_layout_options_3;
      RadioGroup radioGroup3 = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup3 == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.tl_index_buy;
      TableLayout indexBuyTable = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (indexBuyTable == null) {
        break missingId;
      }

      id = R.id.tl_index_rent;
      TableLayout indexRentTable = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (indexRentTable == null) {
        break missingId;
      }

      id = R.id.tv_chart_no_data;
      TextView chartNoDataText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chartNoDataText == null) {
        break missingId;
      }

      id = R.id.tv_chart_title;
      TextView chartTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chartTitleText == null) {
        break missingId;
      }

      // The cast requires a TextView, or a subclass of it such as Button, at this id in the
      // layout.
      id = R.id.tv_detail_epi_historical_data_btn;
      TextView historicalDataButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historicalDataButton == null) {
        break missingId;
      }

      id = R.id.tv_detail_index_name_buy;
      TextView indexNameBuyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (indexNameBuyText == null) {
        break missingId;
      }

      id = R.id.tv_detail_index_name_rent;
      TextView indexNameRentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (indexNameRentText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a FrameLayout; the
      // argument order must match the constructor's parameter order.
      return new EpiDistrictPropertyBinding((FrameLayout) rootView, chart, loadingDialog,
          detailIndex, layoutOptions, layoutOptions1, layoutOptions2, layoutOptions3, progressBar,
          radioGroup, radioGroup1, radioGroup2, radioGroup3, tipText, indexBuyTable, indexRentTable,
          chartNoDataText, chartTitleText, historicalDataButton, indexNameBuyText,
          indexNameRentText);
    }
    // getResourceName yields the full package:type/entry form, which names the missing view as it
    // appears in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException, not a custom type, so code catching
    // it must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
