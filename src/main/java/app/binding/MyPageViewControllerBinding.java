/*
 * Gives typed access to the views of the my-page layout. inflate creates the layout, and bind
 * finds each required child by id, casts it and passes them all to the constructor, which stores
 * them in final fields. Lookup stops at the first id with no view, and bind then throws a
 * NullPointerException naming that id, so a binding object exists only when every view was found.
 * The toolbar child is wrapped in its own ToolbarBinding instead of being stored as a view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import hk.com.squarefoot.app.R;

public final class MyPageViewControllerBinding implements ViewBinding {
  /**
   * The layout's outermost view, which getRoot returns; bind fills it by casting the view it is
   * given to FrameLayout.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flBlockAreaToolbar;

  /**
   * Filled from the view with id fl_detail_container, not from an id spelled like this field.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView imgMyViewed;

  @NonNull
  public final ImageView imgMyfav;

  /**
   * Holds a nested binding rather than a view: bind finds the toolbar root as a plain View and
   * passes it to ToolbarBinding.bind.
   */
  @NonNull
  public final ToolbarBinding mypageToolbar;

  /**
   * The RelativeLayout fields from here on are listed in the same order as their lookups in bind
   * and as the constructor parameters.
   */
  @NonNull
  public final RelativeLayout rlBuy;

  @NonNull
  public final RelativeLayout rlFavAptBuy;

  @NonNull
  public final RelativeLayout rlFavAptRent;

  @NonNull
  public final RelativeLayout rlFavOfficeBuy;

  @NonNull
  public final RelativeLayout rlFavOfficeRent;

  @NonNull
  public final RelativeLayout rlMyViewed;

  @NonNull
  public final RelativeLayout rlMyfav;

  @NonNull
  public final RelativeLayout rlRent;

  @NonNull
  public final RelativeLayout rlViewedAptBuy;

  @NonNull
  public final RelativeLayout rlViewedAptRent;

  @NonNull
  public final RelativeLayout rlViewedBuy;

  @NonNull
  public final RelativeLayout rlViewedOfficeBuy;

  @NonNull
  public final RelativeLayout rlViewedOfficeRent;

  @NonNull
  public final RelativeLayout rlViewedRent;

  /**
   * Typed as NestedScrollView, so the view under the scroll id must be that class or a subclass,
   * or bind's cast throws a ClassCastException.
   */
  @NonNull
  public final NestedScrollView scroll;

  /**
   * Every TextView field that follows is required; none is null once bind returns, because bind
   * throws before construction if any is missing.
   */
  @NonNull
  public final TextView tvBuy;

  @NonNull
  public final TextView tvMyFav;

  @NonNull
  public final TextView tvMyFavAptBuyCount;

  @NonNull
  public final TextView tvMyFavAptRentCount;

  @NonNull
  public final TextView tvMyFavBuyCount;

  @NonNull
  public final TextView tvMyFavBuyTo;

  @NonNull
  public final TextView tvMyFavCount;

  @NonNull
  public final TextView tvMyFavOfficeBuyCount;

  @NonNull
  public final TextView tvMyFavOfficeRentCount;

  @NonNull
  public final TextView tvMyFavRentCount;

  @NonNull
  public final TextView tvMyFavRentTo;

  @NonNull
  public final TextView tvMyViewed;

  @NonNull
  public final TextView tvMyViewedAptBuyCount;

  @NonNull
  public final TextView tvMyViewedAptRentCount;

  @NonNull
  public final TextView tvMyViewedCount;

  @NonNull
  public final TextView tvMyViewedOfficeBuyCount;

  @NonNull
  public final TextView tvMyViewedOfficeRentCount;

  @NonNull
  public final TextView tvRent;

  @NonNull
  public final TextView tvViewedBuy;

  @NonNull
  public final TextView tvViewedBuyCount;

  @NonNull
  public final TextView tvViewedBuyTo;

  @NonNull
  public final TextView tvViewedRent;

  @NonNull
  public final TextView tvViewedRentCount;

  @NonNull
  public final TextView tvViewedRentTo;

  public MyPageViewControllerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flBlockAreaToolbar, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageView imgMyViewed, @NonNull ImageView imgMyfav,
      @NonNull ToolbarBinding mypageToolbar, @NonNull RelativeLayout rlBuy,
      @NonNull RelativeLayout rlFavAptBuy, @NonNull RelativeLayout rlFavAptRent,
      @NonNull RelativeLayout rlFavOfficeBuy, @NonNull RelativeLayout rlFavOfficeRent,
      @NonNull RelativeLayout rlMyViewed, @NonNull RelativeLayout rlMyfav,
      @NonNull RelativeLayout rlRent, @NonNull RelativeLayout rlViewedAptBuy,
      @NonNull RelativeLayout rlViewedAptRent, @NonNull RelativeLayout rlViewedBuy,
      @NonNull RelativeLayout rlViewedOfficeBuy, @NonNull RelativeLayout rlViewedOfficeRent,
      @NonNull RelativeLayout rlViewedRent, @NonNull NestedScrollView scroll,
      @NonNull TextView tvBuy, @NonNull TextView tvMyFav, @NonNull TextView tvMyFavAptBuyCount,
      @NonNull TextView tvMyFavAptRentCount, @NonNull TextView tvMyFavBuyCount,
      @NonNull TextView tvMyFavBuyTo, @NonNull TextView tvMyFavCount,
      @NonNull TextView tvMyFavOfficeBuyCount, @NonNull TextView tvMyFavOfficeRentCount,
      @NonNull TextView tvMyFavRentCount, @NonNull TextView tvMyFavRentTo,
      @NonNull TextView tvMyViewed, @NonNull TextView tvMyViewedAptBuyCount,
      @NonNull TextView tvMyViewedAptRentCount, @NonNull TextView tvMyViewedCount,
      @NonNull TextView tvMyViewedOfficeBuyCount, @NonNull TextView tvMyViewedOfficeRentCount,
      @NonNull TextView tvRent, @NonNull TextView tvViewedBuy, @NonNull TextView tvViewedBuyCount,
      @NonNull TextView tvViewedBuyTo, @NonNull TextView tvViewedRent,
      @NonNull TextView tvViewedRentCount, @NonNull TextView tvViewedRentTo) {
    this.rootView = rootView;
    this.flBlockAreaToolbar = flBlockAreaToolbar;
    this.fragmentContainer = fragmentContainer;
    this.imgMyViewed = imgMyViewed;
    this.imgMyfav = imgMyfav;
    this.mypageToolbar = mypageToolbar;
    this.rlBuy = rlBuy;
    this.rlFavAptBuy = rlFavAptBuy;
    this.rlFavAptRent = rlFavAptRent;
    this.rlFavOfficeBuy = rlFavOfficeBuy;
    this.rlFavOfficeRent = rlFavOfficeRent;
    this.rlMyViewed = rlMyViewed;
    this.rlMyfav = rlMyfav;
    this.rlRent = rlRent;
    this.rlViewedAptBuy = rlViewedAptBuy;
    this.rlViewedAptRent = rlViewedAptRent;
    this.rlViewedBuy = rlViewedBuy;
    this.rlViewedOfficeBuy = rlViewedOfficeBuy;
    this.rlViewedOfficeRent = rlViewedOfficeRent;
    this.rlViewedRent = rlViewedRent;
    this.scroll = scroll;
    this.tvBuy = tvBuy;
    this.tvMyFav = tvMyFav;
    this.tvMyFavAptBuyCount = tvMyFavAptBuyCount;
    this.tvMyFavAptRentCount = tvMyFavAptRentCount;
    this.tvMyFavBuyCount = tvMyFavBuyCount;
    this.tvMyFavBuyTo = tvMyFavBuyTo;
    this.tvMyFavCount = tvMyFavCount;
    this.tvMyFavOfficeBuyCount = tvMyFavOfficeBuyCount;
    this.tvMyFavOfficeRentCount = tvMyFavOfficeRentCount;
    this.tvMyFavRentCount = tvMyFavRentCount;
    this.tvMyFavRentTo = tvMyFavRentTo;
    this.tvMyViewed = tvMyViewed;
    this.tvMyViewedAptBuyCount = tvMyViewedAptBuyCount;
    this.tvMyViewedAptRentCount = tvMyViewedAptRentCount;
    this.tvMyViewedCount = tvMyViewedCount;
    this.tvMyViewedOfficeBuyCount = tvMyViewedOfficeBuyCount;
    this.tvMyViewedOfficeRentCount = tvMyViewedOfficeRentCount;
    this.tvRent = tvRent;
    this.tvViewedBuy = tvViewedBuy;
    this.tvViewedBuyCount = tvViewedBuyCount;
    this.tvViewedBuyTo = tvViewedBuyTo;
    this.tvViewedRent = tvViewedRent;
    this.tvViewedRentCount = tvViewedRentCount;
    this.tvViewedRentTo = tvViewedRentTo;
  }

  /**
   * Narrows ViewBinding's getRoot to FrameLayout, the type bind cast the root to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the layout and binds it in one call. If attachToParent is true, the new root is added
   * to parent, so parent must then be non-null.
   */
  @NonNull
  public static MyPageViewControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root instead of
    // parent, which is what bind needs; parent still supplies the layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_my_page_view_controller, parent, false);
    if (attachToParent) {
      // Attaching by hand does what inflate would have done with attachToRoot true, while root
      // keeps pointing at the inflated view.
      parent.addView(root);
    }
    // bind checks every required child, so a layout missing one fails here with bind's
    // NullPointerException rather than later, at the view's first use.
    return bind(root);
  }

  /**
   * Looks up every required child of rootView, stops at the first one absent, and builds the
   * binding only when all are present. A view found under an expected id but of another class
   * fails its cast with a ClassCastException rather than the NullPointerException used for a
   * missing id.
   */
  @NonNull
  public static MyPageViewControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labelled block is the exit path for a missing view: a failed lookup breaks out with id
    // still holding that view's id, skipping the constructor call at the end of the block.
    missingId: {
      id = R.id.fl_block_area_toolbar;
      // findChildViewById searches the views beneath rootView for the id; a null result means the
      // layout has no such view.
      FrameLayout flBlockAreaToolbar = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flBlockAreaToolbar == null) {
        break missingId;
      }

      id = R.id.fl_detail_container;
      // The local is named fragmentContainer, but the id looked up is fl_detail_container, and
      // that id is the one the error names if the view is absent.
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.img_my_viewed;
      ImageView imgMyViewed = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgMyViewed == null) {
        break missingId;
      }

      id = R.id.img_myfav;
      ImageView imgMyfav = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgMyfav == null) {
        break missingId;
      }

      id = R.id.mypage_toolbar;
      // Found as a plain View with no cast, because the toolbar goes to its own binding class
      // rather than into a field directly.
      View mypageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mypageToolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs at once, before the remaining lookups, so any exception it throws
      // surfaces ahead of a missing view later in this list.
      ToolbarBinding binding_mypageToolbar = ToolbarBinding.bind(mypageToolbar);

      // Lookups run in a fixed order, so when several views are absent only the first in this
      // order is reported. For example, if both rl_buy and tv_rent were missing, the error names
      // rl_buy and tv_rent is never searched for.
      id = R.id.rl_buy;
      RelativeLayout rlBuy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlBuy == null) {
        break missingId;
      }

      id = R.id.rl_fav_apt_buy;
      RelativeLayout rlFavAptBuy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlFavAptBuy == null) {
        break missingId;
      }

      id = R.id.rl_fav_apt_rent;
      RelativeLayout rlFavAptRent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlFavAptRent == null) {
        break missingId;
      }

      id = R.id.rl_fav_office_buy;
      RelativeLayout rlFavOfficeBuy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlFavOfficeBuy == null) {
        break missingId;
      }

      id = R.id.rl_fav_office_rent;
      RelativeLayout rlFavOfficeRent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlFavOfficeRent == null) {
        break missingId;
      }

      id = R.id.rl_my_viewed;
      RelativeLayout rlMyViewed = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlMyViewed == null) {
        break missingId;
      }

      id = R.id.rl_myfav;
      RelativeLayout rlMyfav = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlMyfav == null) {
        break missingId;
      }

      id = R.id.rl_rent;
      RelativeLayout rlRent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlRent == null) {
        break missingId;
      }

      id = R.id.rl_viewed_apt_buy;
      RelativeLayout rlViewedAptBuy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlViewedAptBuy == null) {
        break missingId;
      }

      id = R.id.rl_viewed_apt_rent;
      RelativeLayout rlViewedAptRent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlViewedAptRent == null) {
        break missingId;
      }

      id = R.id.rl_viewed_buy;
      RelativeLayout rlViewedBuy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlViewedBuy == null) {
        break missingId;
      }

      id = R.id.rl_viewed_office_buy;
      RelativeLayout rlViewedOfficeBuy = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlViewedOfficeBuy == null) {
        break missingId;
      }

      id = R.id.rl_viewed_office_rent;
      RelativeLayout rlViewedOfficeRent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlViewedOfficeRent == null) {
        break missingId;
      }

      id = R.id.rl_viewed_rent;
      RelativeLayout rlViewedRent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlViewedRent == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tv_buy;
      TextView tvBuy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBuy == null) {
        break missingId;
      }

      id = R.id.tv_my_fav;
      TextView tvMyFav = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFav == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_apt_buy_count;
      TextView tvMyFavAptBuyCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavAptBuyCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_apt_rent_count;
      TextView tvMyFavAptRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavAptRentCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_buy_count;
      TextView tvMyFavBuyCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavBuyCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_buy_to;
      TextView tvMyFavBuyTo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavBuyTo == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_count;
      TextView tvMyFavCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_office_buy_count;
      TextView tvMyFavOfficeBuyCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavOfficeBuyCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_office_rent_count;
      TextView tvMyFavOfficeRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavOfficeRentCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_rent_count;
      TextView tvMyFavRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavRentCount == null) {
        break missingId;
      }

      id = R.id.tv_my_fav_rent_to;
      TextView tvMyFavRentTo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyFavRentTo == null) {
        break missingId;
      }

      id = R.id.tv_my_viewed;
      TextView tvMyViewed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyViewed == null) {
        break missingId;
      }

      id = R.id.tv_my_viewed_apt_buy_count;
      TextView tvMyViewedAptBuyCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyViewedAptBuyCount == null) {
        break missingId;
      }

      id = R.id.tv_my_viewed_apt_rent_count;
      TextView tvMyViewedAptRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyViewedAptRentCount == null) {
        break missingId;
      }

      id = R.id.tv_my_viewed_count;
      TextView tvMyViewedCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyViewedCount == null) {
        break missingId;
      }

      id = R.id.tv_my_viewed_office_buy_count;
      TextView tvMyViewedOfficeBuyCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyViewedOfficeBuyCount == null) {
        break missingId;
      }

      id = R.id.tv_my_viewed_office_rent_count;
      TextView tvMyViewedOfficeRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMyViewedOfficeRentCount == null) {
        break missingId;
      }

      id = R.id.tv_rent;
      TextView tvRent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRent == null) {
        break missingId;
      }

      id = R.id.tv_viewed_buy;
      TextView tvViewedBuy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewedBuy == null) {
        break missingId;
      }

      id = R.id.tv_viewed_buy_count;
      TextView tvViewedBuyCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewedBuyCount == null) {
        break missingId;
      }

      id = R.id.tv_viewed_buy_to;
      TextView tvViewedBuyTo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewedBuyTo == null) {
        break missingId;
      }

      id = R.id.tv_viewed_rent;
      TextView tvViewedRent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewedRent == null) {
        break missingId;
      }

      id = R.id.tv_viewed_rent_count;
      TextView tvViewedRentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewedRentCount == null) {
        break missingId;
      }

      id = R.id.tv_viewed_rent_to;
      // This is the last lookup; once it passes, every local handed to the constructor is
      // non-null.
      TextView tvViewedRentTo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewedRentTo == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The root is cast to FrameLayout here, so a root
      // of another type fails only at this point, after all its children were found.
      return new MyPageViewControllerBinding((FrameLayout) rootView, flBlockAreaToolbar,
          fragmentContainer, imgMyViewed, imgMyfav, binding_mypageToolbar, rlBuy, rlFavAptBuy,
          rlFavAptRent, rlFavOfficeBuy, rlFavOfficeRent, rlMyViewed, rlMyfav, rlRent,
          rlViewedAptBuy, rlViewedAptRent, rlViewedBuy, rlViewedOfficeBuy, rlViewedOfficeRent,
          rlViewedRent, scroll, tvBuy, tvMyFav, tvMyFavAptBuyCount, tvMyFavAptRentCount,
          tvMyFavBuyCount, tvMyFavBuyTo, tvMyFavCount, tvMyFavOfficeBuyCount, tvMyFavOfficeRentCount,
          tvMyFavRentCount, tvMyFavRentTo, tvMyViewed, tvMyViewedAptBuyCount, tvMyViewedAptRentCount,
          tvMyViewedCount, tvMyViewedOfficeBuyCount, tvMyViewedOfficeRentCount, tvRent,
          tvViewedBuy, tvViewedBuyCount, tvViewedBuyTo, tvViewedRent, tvViewedRentCount,
          tvViewedRentTo);
    }
    // Reached only through a break, so id is the last value assigned, which is the view that was
    // not found. For rl_rent, getResourceName gives its full name in package:id/rl_rent form.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix and that name, so the exception names exactly one missing
    // view: the first one in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
