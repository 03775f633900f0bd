/*
 * Holds typed references to the views of the epi_property layout so callers need no ID lookups of
 * their own. inflate creates the layout and passes its root to bind, which looks up 31 child views
 * one after another and builds the binding only if each one is found. The first lookup that
 * returns null stops the sequence, and bind then throws a NullPointerException that names that
 * view's resource. Once built, the binding holds only these references, and getRoot returns the
 * FrameLayout at the top of the layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

/**
 * Instances normally come from bind, which checks every view. The public constructor accepts
 * whatever it is given.
 */
public final class EpiPropertyBinding implements ViewBinding {
  /**
   * bind casts the view it receives to FrameLayout, so this is the same object that was passed to
   * bind.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * A CombinedChart from the MPAndroidChart library, which draws several chart types in one plot.
   * The binding only holds it and sets no data.
   */
  @NonNull
  public final CombinedChart chart;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgDetailEpiDefinitionLogo;

  @NonNull
  public final ImageView imgNewsCoverPicUrl;

  /**
   * These six IconicsTextView fields come in parallel sets for the epi and eri sections.
   * IconicsTextView is a TextView subclass from the Iconics library that can render icon-font
   * glyphs inline.
   */
  @NonNull
  public final IconicsTextView itvEpiDetailDiffPercentageMonth;

  @NonNull
  public final IconicsTextView itvEpiDetailDiffPercentageWeek;

  @NonNull
  public final IconicsTextView itvEpiDetailIndex;

  @NonNull
  public final IconicsTextView itvEriDetailDiffPercentageMonth;

  @NonNull
  public final IconicsTextView itvEriDetailDiffPercentageWeek;

  @NonNull
  public final IconicsTextView itvEriDetailIndex;

  /**
   * These container layouts are only held here. The binding does not change their visibility or
   * contents.
   */
  @NonNull
  public final LinearLayout llEpi;

  @NonNull
  public final LinearLayout llEri;

  @NonNull
  public final LinearLayout llNews;

  @NonNull
  public final LinearLayout llPropertyEpi;

  @NonNull
  public final RelativeLayout rlNewsCoverPicUrl;

  /**
   * Plain TextViews, including the ones whose IDs end in _btn. No click listeners are attached
   * here, so callers must set any handling.
   */
  @NonNull
  public final TextView tvDetailEpiDefinitionDesc;

  @NonNull
  public final TextView tvDetailEpiDesc;

  @NonNull
  public final TextView tvDetailEpiHistoricalDataBtn;

  @NonNull
  public final TextView tvDetailEpiLearnMoreBtn;

  @NonNull
  public final TextView tvDetailEpiTitle;

  @NonNull
  public final TextView tvDetailNewDate;

  @NonNull
  public final TextView tvDetailNewMoreBtn;

  @NonNull
  public final TextView tvEpiDetailDiffPercentageMonthName;

  @NonNull
  public final TextView tvEpiDetailDiffPercentageWeekName;

  @NonNull
  public final TextView tvEpiDetailIndexName;

  @NonNull
  public final TextView tvIntroEriTitle;

  @NonNull
  public final TextView tvIntroSubTitle1;

  @NonNull
  public final TextView tvIntroTitle;

  @NonNull
  public final TextView tvNewsDesc;

  @NonNull
  public final TextView tvNewsTitle;

  /**
   * Typed as a plain View, so callers get only the base View API for it.
   */
  @NonNull
  public final View vUnderline;

  public EpiPropertyBinding(@NonNull FrameLayout rootView, @NonNull CombinedChart chart,
      @NonNull ImageView imgBackground, @NonNull ImageView imgDetailEpiDefinitionLogo,
      @NonNull ImageView imgNewsCoverPicUrl, @NonNull IconicsTextView itvEpiDetailDiffPercentageMonth,
      @NonNull IconicsTextView itvEpiDetailDiffPercentageWeek, @NonNull IconicsTextView itvEpiDetailIndex,
      @NonNull IconicsTextView itvEriDetailDiffPercentageMonth,
      @NonNull IconicsTextView itvEriDetailDiffPercentageWeek, @NonNull IconicsTextView itvEriDetailIndex,
      @NonNull LinearLayout llEpi, @NonNull LinearLayout llEri, @NonNull LinearLayout llNews,
      @NonNull LinearLayout llPropertyEpi, @NonNull RelativeLayout rlNewsCoverPicUrl,
      @NonNull TextView tvDetailEpiDefinitionDesc, @NonNull TextView tvDetailEpiDesc,
      @NonNull TextView tvDetailEpiHistoricalDataBtn, @NonNull TextView tvDetailEpiLearnMoreBtn,
      @NonNull TextView tvDetailEpiTitle, @NonNull TextView tvDetailNewDate,
      @NonNull TextView tvDetailNewMoreBtn, @NonNull TextView tvEpiDetailDiffPercentageMonthName,
      @NonNull TextView tvEpiDetailDiffPercentageWeekName, @NonNull TextView tvEpiDetailIndexName,
      @NonNull TextView tvIntroEriTitle, @NonNull TextView tvIntroSubTitle1,
      @NonNull TextView tvIntroTitle, @NonNull TextView tvNewsDesc, @NonNull TextView tvNewsTitle,
      @NonNull View vUnderline) {
    this.rootView = rootView;
    this.chart = chart;
    this.imgBackground = imgBackground;
    this.imgDetailEpiDefinitionLogo = imgDetailEpiDefinitionLogo;
    this.imgNewsCoverPicUrl = imgNewsCoverPicUrl;
    this.itvEpiDetailDiffPercentageMonth = itvEpiDetailDiffPercentageMonth;
    this.itvEpiDetailDiffPercentageWeek = itvEpiDetailDiffPercentageWeek;
    this.itvEpiDetailIndex = itvEpiDetailIndex;
    this.itvEriDetailDiffPercentageMonth = itvEriDetailDiffPercentageMonth;
    this.itvEriDetailDiffPercentageWeek = itvEriDetailDiffPercentageWeek;
    this.itvEriDetailIndex = itvEriDetailIndex;
    this.llEpi = llEpi;
    this.llEri = llEri;
    this.llNews = llNews;
    this.llPropertyEpi = llPropertyEpi;
    this.rlNewsCoverPicUrl = rlNewsCoverPicUrl;
    this.tvDetailEpiDefinitionDesc = tvDetailEpiDefinitionDesc;
    this.tvDetailEpiDesc = tvDetailEpiDesc;
    this.tvDetailEpiHistoricalDataBtn = tvDetailEpiHistoricalDataBtn;
    this.tvDetailEpiLearnMoreBtn = tvDetailEpiLearnMoreBtn;
    this.tvDetailEpiTitle = tvDetailEpiTitle;
    this.tvDetailNewDate = tvDetailNewDate;
    this.tvDetailNewMoreBtn = tvDetailNewMoreBtn;
    this.tvEpiDetailDiffPercentageMonthName = tvEpiDetailDiffPercentageMonthName;
    this.tvEpiDetailDiffPercentageWeekName = tvEpiDetailDiffPercentageWeekName;
    this.tvEpiDetailIndexName = tvEpiDetailIndexName;
    this.tvIntroEriTitle = tvIntroEriTitle;
    this.tvIntroSubTitle1 = tvIntroSubTitle1;
    this.tvIntroTitle = tvIntroTitle;
    this.tvNewsDesc = tvNewsDesc;
    this.tvNewsTitle = tvNewsTitle;
    this.vUnderline = vUnderline;
  }

  /**
   * Returns the FrameLayout passed in, meeting the ViewBinding contract with a narrower return
   * type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because addView
   * dereferences it.
   */
  @NonNull
  public static EpiPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false even when attaching. The parent then only supplies
    // layout parameters, and inflate returns the layout's own root instead of the parent.
    View root = inflater.inflate(R.layout.epi_property, parent, false);
    if (attachToParent) {
      // Adding the view by hand keeps root pointing at the inflated layout, which is what bind
      // needs.
      parent.addView(root);
    }
    // If a child view is missing, bind throws after the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Views are resolved in the order below. When several are missing, the error names the first in
   * that order, for example chart before img_background.
   */
  @NonNull
  public static EpiPropertyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error names whichever one is missing.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path, and success returns
    // from inside it. Control reaches the lines after the block only on failure.
    missingId: {
      id = R.id.chart;
      // findChildViewById searches the children of rootView, not rootView itself. Its result is
      // assigned to the declared type, so an ID placed on a view of another kind fails here with
      // ClassCastException.
      CombinedChart chart = ViewBindings.findChildViewById(rootView, R.id.chart);
      if (chart == null) {
        break missingId;
      }

      id = R.id.img_background;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, R.id.img_background);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.img_detail_epi_definition_logo;
      ImageView imgDetailEpiDefinitionLogo = ViewBindings.findChildViewById(rootView, R.id.img_detail_epi_definition_logo);
      if (imgDetailEpiDefinitionLogo == null) {
        break missingId;
      }

      id = R.id.img_news_cover_pic_url;
      ImageView imgNewsCoverPicUrl = ViewBindings.findChildViewById(rootView, R.id.img_news_cover_pic_url);
      if (imgNewsCoverPicUrl == null) {
        break missingId;
      }

      id = R.id.itv_epi_detail_diff_percentage_month;
      IconicsTextView itvEpiDetailDiffPercentageMonth = ViewBindings.findChildViewById(rootView, R.id.itv_epi_detail_diff_percentage_month);
      if (itvEpiDetailDiffPercentageMonth == null) {
        break missingId;
      }

      id = R.id.itv_epi_detail_diff_percentage_week;
      IconicsTextView itvEpiDetailDiffPercentageWeek = ViewBindings.findChildViewById(rootView, R.id.itv_epi_detail_diff_percentage_week);
      if (itvEpiDetailDiffPercentageWeek == null) {
        break missingId;
      }

      id = R.id.itv_epi_detail_index;
      IconicsTextView itvEpiDetailIndex = ViewBindings.findChildViewById(rootView, R.id.itv_epi_detail_index);
      if (itvEpiDetailIndex == null) {
        break missingId;
      }

      id = R.id.itv_eri_detail_diff_percentage_month;
      // The eri lookups are as strict as the epi ones: a missing eri view fails the whole bind
      // even if every epi view exists.
      IconicsTextView itvEriDetailDiffPercentageMonth = ViewBindings.findChildViewById(rootView, R.id.itv_eri_detail_diff_percentage_month);
      if (itvEriDetailDiffPercentageMonth == null) {
        break missingId;
      }

      id = R.id.itv_eri_detail_diff_percentage_week;
      IconicsTextView itvEriDetailDiffPercentageWeek = ViewBindings.findChildViewById(rootView, R.id.itv_eri_detail_diff_percentage_week);
      if (itvEriDetailDiffPercentageWeek == null) {
        break missingId;
      }

      id = R.id.itv_eri_detail_index;
      IconicsTextView itvEriDetailIndex = ViewBindings.findChildViewById(rootView, R.id.itv_eri_detail_index);
      if (itvEriDetailIndex == null) {
        break missingId;
      }

      id = R.id.ll_epi;
      LinearLayout llEpi = ViewBindings.findChildViewById(rootView, R.id.ll_epi);
      if (llEpi == null) {
        break missingId;
      }

      id = R.id.ll_eri;
      LinearLayout llEri = ViewBindings.findChildViewById(rootView, R.id.ll_eri);
      if (llEri == null) {
        break missingId;
      }

      id = R.id.ll_news;
      LinearLayout llNews = ViewBindings.findChildViewById(rootView, R.id.ll_news);
      if (llNews == null) {
        break missingId;
      }

      id = R.id.ll_property_epi;
      LinearLayout llPropertyEpi = ViewBindings.findChildViewById(rootView, R.id.ll_property_epi);
      if (llPropertyEpi == null) {
        break missingId;
      }

      id = R.id.rl_news_cover_pic_url;
      // Typed as RelativeLayout; the layout's element with this ID must be a RelativeLayout or a
      // subclass.
      RelativeLayout rlNewsCoverPicUrl = ViewBindings.findChildViewById(rootView, R.id.rl_news_cover_pic_url);
      if (rlNewsCoverPicUrl == null) {
        break missingId;
      }

      id = R.id.tv_detail_epi_definition_desc;
      TextView tvDetailEpiDefinitionDesc = ViewBindings.findChildViewById(rootView, R.id.tv_detail_epi_definition_desc);
      if (tvDetailEpiDefinitionDesc == null) {
        break missingId;
      }

      id = R.id.tv_detail_epi_desc;
      TextView tvDetailEpiDesc = ViewBindings.findChildViewById(rootView, R.id.tv_detail_epi_desc);
      if (tvDetailEpiDesc == null) {
        break missingId;
      }

      id = R.id.tv_detail_epi_historical_data_btn;
      TextView tvDetailEpiHistoricalDataBtn = ViewBindings.findChildViewById(rootView, R.id.tv_detail_epi_historical_data_btn);
      if (tvDetailEpiHistoricalDataBtn == null) {
        break missingId;
      }

      id = R.id.tv_detail_epi_learn_more_btn;
      TextView tvDetailEpiLearnMoreBtn = ViewBindings.findChildViewById(rootView, R.id.tv_detail_epi_learn_more_btn);
      if (tvDetailEpiLearnMoreBtn == null) {
        break missingId;
      }

      id = R.id.tv_detail_epi_title;
      TextView tvDetailEpiTitle = ViewBindings.findChildViewById(rootView, R.id.tv_detail_epi_title);
      if (tvDetailEpiTitle == null) {
        break missingId;
      }

      id = R.id.tv_detail_new_date;
      // Renaming an ID in the layout means changing the matching R.id reference here; otherwise
      // this lookup returns null and bind throws.
      TextView tvDetailNewDate = ViewBindings.findChildViewById(rootView, R.id.tv_detail_new_date);
      if (tvDetailNewDate == null) {
        break missingId;
      }

      id = R.id.tv_detail_new_more_btn;
      TextView tvDetailNewMoreBtn = ViewBindings.findChildViewById(rootView, R.id.tv_detail_new_more_btn);
      if (tvDetailNewMoreBtn == null) {
        break missingId;
      }

      id = R.id.tv_epi_detail_diff_percentage_month_name;
      TextView tvEpiDetailDiffPercentageMonthName = ViewBindings.findChildViewById(rootView, R.id.tv_epi_detail_diff_percentage_month_name);
      if (tvEpiDetailDiffPercentageMonthName == null) {
        break missingId;
      }

      id = R.id.tv_epi_detail_diff_percentage_week_name;
      TextView tvEpiDetailDiffPercentageWeekName = ViewBindings.findChildViewById(rootView, R.id.tv_epi_detail_diff_percentage_week_name);
      if (tvEpiDetailDiffPercentageWeekName == null) {
        break missingId;
      }

      id = R.id.tv_epi_detail_index_name;
      TextView tvEpiDetailIndexName = ViewBindings.findChildViewById(rootView, R.id.tv_epi_detail_index_name);
      if (tvEpiDetailIndexName == null) {
        break missingId;
      }

      id = R.id.tv_intro_eri_title;
      TextView tvIntroEriTitle = ViewBindings.findChildViewById(rootView, R.id.tv_intro_eri_title);
      if (tvIntroEriTitle == null) {
        break missingId;
      }

      id = R.id.tv_intro_sub_title_1;
      TextView tvIntroSubTitle1 = ViewBindings.findChildViewById(rootView, R.id.tv_intro_sub_title_1);
      if (tvIntroSubTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_intro_title;
      TextView tvIntroTitle = ViewBindings.findChildViewById(rootView, R.id.tv_intro_title);
      if (tvIntroTitle == null) {
        break missingId;
      }

      id = R.id.tv_news_desc;
      TextView tvNewsDesc = ViewBindings.findChildViewById(rootView, R.id.tv_news_desc);
      if (tvNewsDesc == null) {
        break missingId;
      }

      id = R.id.tv_news_title;
      TextView tvNewsTitle = ViewBindings.findChildViewById(rootView, R.id.tv_news_title);
      if (tvNewsTitle == null) {
        break missingId;
      }

      id = R.id.v_underline;
      // This is the last lookup, so passing it means all 31 views were found.
      View vUnderline = ViewBindings.findChildViewById(rootView, R.id.v_underline);
      if (vUnderline == null) {
        break missingId;
      }

      // Casts the root to FrameLayout. If the layout's top element is another type, this throws
      // ClassCastException even though every child was found.
      return new EpiPropertyBinding((FrameLayout) rootView, chart, imgBackground,
          imgDetailEpiDefinitionLogo, imgNewsCoverPicUrl, itvEpiDetailDiffPercentageMonth,
          itvEpiDetailDiffPercentageWeek, itvEpiDetailIndex, itvEriDetailDiffPercentageMonth,
          itvEriDetailDiffPercentageWeek, itvEriDetailIndex, llEpi, llEri, llNews, llPropertyEpi,
          rlNewsCoverPicUrl, tvDetailEpiDefinitionDesc, tvDetailEpiDesc,
          tvDetailEpiHistoricalDataBtn, tvDetailEpiLearnMoreBtn, tvDetailEpiTitle, tvDetailNewDate,
          tvDetailNewMoreBtn, tvEpiDetailDiffPercentageMonthName,
          tvEpiDetailDiffPercentageWeekName, tvEpiDetailIndexName, tvIntroEriTitle, tvIntroSubTitle1,
          tvIntroTitle, tvNewsDesc, tvNewsTitle, vUnderline);
    }
    // Reached only through a break, with id holding the lookup that failed. getResourceName
    // returns a name of the form package:id/entry, so a missing chart gives a name ending in
    // :id/chart. It throws Resources.NotFoundException if id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException whose message carries the full resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
