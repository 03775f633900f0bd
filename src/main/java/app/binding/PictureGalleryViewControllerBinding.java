/*
 * Wraps the picture gallery screen layout, whose FrameLayout root holds favourite, follow, contact
 * and share controls, two fragment containers, a picture RecyclerView, a type tab bar and an
 * included toolbar. inflate builds the tree and passes it to bind, which checks nineteen child ids
 * in a fixed order and throws a NullPointerException naming the first one that is absent. The
 * toolbar is handled apart from the rest: its view is found first and then wrapped in its own
 * ToolBarTitleWithSubBinding, so this binding exposes a nested binding rather than the raw view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PictureGalleryViewControllerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CheckBox favCheckBox;

  @NonNull
  public final CheckBox followCheckBox;

  @NonNull
  public final TextView detailProperty;

  @NonNull
  public final LottieAnimationView favAnimation;

  @NonNull
  public final LinearLayout followLayout;

  /**
   * Bound to ll_contact_tmp, while ll_PicGallery_contact_seller goes to contactSellerLayout.
   */
  @NonNull
  public final LinearLayout contactLayout;

  /**
   * Bound to ll_fav_tmp, while ll_PicGallery_fav goes to picGalleryFavLayout; check the id mapping
   * in bind before using either.
   */
  @NonNull
  public final LinearLayout favLayout;

  @NonNull
  public final LinearLayout followTmpLayout;

  @NonNull
  public final LinearLayout contactSellerLayout;

  @NonNull
  public final LinearLayout picGalleryFavLayout;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final LinearLayout shareTmpLayout;

  @NonNull
  public final FrameLayout galleryFragmentContainer;

  @NonNull
  public final FrameLayout floorplanFragmentContainer;

  @NonNull
  public final RecyclerView picGalleryList;

  @NonNull
  public final TabLayout picTypeTabs;

  /**
   * Holds a nested binding rather than a view; the included toolbar's root and children are
   * reached through it.
   */
  @NonNull
  public final ToolBarTitleWithSubBinding toolBarTitle;

  /**
   * An Iconics text view, so bind's cast requires that class or a subclass at this id.
   */
  @NonNull
  public final IconicsTextView contactSellerText;

  @NonNull
  public final TextView followText;

  /**
   * Stores the references as passed; bind is the path that checks each view for null before
   * calling this.
   */
  public PictureGalleryViewControllerBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox favCheckBox, @NonNull CheckBox followCheckBox,
      @NonNull TextView detailProperty, @NonNull LottieAnimationView favAnimation,
      @NonNull LinearLayout followLayout, @NonNull LinearLayout contactLayout,
      @NonNull LinearLayout favLayout, @NonNull LinearLayout followTmpLayout,
      @NonNull LinearLayout contactSellerLayout, @NonNull LinearLayout picGalleryFavLayout,
      @NonNull LinearLayout shareLayout, @NonNull LinearLayout shareTmpLayout,
      @NonNull FrameLayout galleryFragmentContainer, @NonNull FrameLayout floorplanFragmentContainer,
      @NonNull RecyclerView picGalleryList, @NonNull TabLayout picTypeTabs,
      @NonNull ToolBarTitleWithSubBinding toolBarTitle, @NonNull IconicsTextView contactSellerText,
      @NonNull TextView followText) {
    this.rootView = rootView;
    this.favCheckBox = favCheckBox;
    this.followCheckBox = followCheckBox;
    this.detailProperty = detailProperty;
    this.favAnimation = favAnimation;
    this.followLayout = followLayout;
    this.contactLayout = contactLayout;
    this.favLayout = favLayout;
    this.followTmpLayout = followTmpLayout;
    this.contactSellerLayout = contactSellerLayout;
    this.picGalleryFavLayout = picGalleryFavLayout;
    this.shareLayout = shareLayout;
    this.shareTmpLayout = shareTmpLayout;
    this.galleryFragmentContainer = galleryFragmentContainer;
    this.floorplanFragmentContainer = floorplanFragmentContainer;
    this.picGalleryList = picGalleryList;
    this.picTypeTabs = picTypeTabs;
    this.toolBarTitle = toolBarTitle;
    this.contactSellerText = contactSellerText;
    this.followText = followText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PictureGalleryViewControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent supplies layout parameters without
    // attaching; the root is added below only when asked.
    View root = inflater.inflate(R.layout.fragment_picture_gallery_view_controller, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PictureGalleryViewControllerBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported.
    int id;
    // On a break, control skips the return and falls to the resource-name lookup with id holding
    // the last id tried; for example, a missing rv_pic_gallery leaves id at R.id.rv_pic_gallery.
    missingId: {
      id = R.id.cb_PicGallery_fav;
      CheckBox favCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (favCheckBox == null) {
        break missingId;
      }

      id = R.id.cb_property_PicGallery_follow;
      CheckBox followCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (followCheckBox == null) {
        break missingId;
      }

      id = R.id.detail_property;
      TextView detailProperty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailProperty == null) {
        break missingId;
      }

      id = R.id.lav_PicGallery_fav;
      // The cast fails with ClassCastException if the layout puts a different view type at this
      // id.
      LottieAnimationView favAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (favAnimation == null) {
        break missingId;
      }

      id = R.id.linear_property_PicGallery_follow;
      LinearLayout followLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (followLayout == null) {
        break missingId;
      }

      id = R.id.ll_contact_tmp;
      LinearLayout contactLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contactLayout == null) {
        break missingId;
      }

      id = R.id.ll_fav_tmp;
      LinearLayout favLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (favLayout == null) {
        break missingId;
      }

      id = R.id.ll_follow_tmp;
      LinearLayout followTmpLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (followTmpLayout == null) {
        break missingId;
      }

      id = R.id.ll_PicGallery_contact_seller;
      LinearLayout contactSellerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contactSellerLayout == null) {
        break missingId;
      }

      id = R.id.ll_PicGallery_fav;
      LinearLayout picGalleryFavLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (picGalleryFavLayout == null) {
        break missingId;
      }

      id = R.id.ll_PicGallery_share;
      LinearLayout shareLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.ll_share_tmp;
      LinearLayout shareTmpLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (shareTmpLayout == null) {
        break missingId;
      }

      id = R.id.pic_gallery_fragment_container;
      FrameLayout galleryFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (galleryFragmentContainer == null) {
        break missingId;
      }

      id = R.id.pic_gallery_fragment_container_for_floorplan;
      FrameLayout floorplanFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (floorplanFragmentContainer == null) {
        break missingId;
      }

      id = R.id.rv_pic_gallery;
      RecyclerView picGalleryList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (picGalleryList == null) {
        break missingId;
      }

      id = R.id.tl_pic_type_nav;
      TabLayout picTypeTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (picTypeTabs == null) {
        break missingId;
      }

      id = R.id.tool_bar_title_with_sub;
      // Looked up as a plain View because only the nested binding needs its concrete type; a null
      // here breaks like any other missing id.
      View toolBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTitle == null) {
        break missingId;
      }
      // ToolBarTitleWithSubBinding.bind may throw its own missing-view exception for children inside the
      // toolbar. That exception does not pass through the id handling below.
      ToolBarTitleWithSubBinding binding_toolBarTitle = ToolBarTitleWithSubBinding.bind(toolBarTitle);

      // Reached only after the nested toolbar binding succeeded, so a failure inside the toolbar
      // stops the lookups before this one.
      id = R.id.tv_PicGallery_contact_seller;
      IconicsTextView contactSellerText = (IconicsTextView) ViewBindings.findChildViewById(rootView, id);
      if (contactSellerText == null) {
        break missingId;
      }

      id = R.id.tv_property_PicGallery_follow;
      TextView followText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      // The nested binding, not the raw toolbar view, goes to the constructor; the argument order
      // must match the constructor's parameters.
      return new PictureGalleryViewControllerBinding((FrameLayout) rootView, favCheckBox,
          followCheckBox, detailProperty, favAnimation, followLayout, contactLayout, favLayout,
          followTmpLayout, contactSellerLayout, picGalleryFavLayout, shareLayout, shareTmpLayout,
          galleryFragmentContainer, floorplanFragmentContainer, picGalleryList, picTypeTabs,
          binding_toolBarTitle, contactSellerText, followText);
    }
    // id is the last id tried, resolved to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
