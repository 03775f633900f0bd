/*
 * Binds the lease-agreement form layout: inflate builds the tree from
 * fragment_l_a_form_view_controller, and bind resolves nineteen required children under the
 * FrameLayout root. One of them is the root of an included toolbar layout, which gets its own
 * nested binding. Lookups run in a fixed order and stop at the first absent id, so a caller either
 * gets every view non-null or an exception naming the missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class LeaseAgreementFormBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flAutcLoading;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final ImageView imgAgentInfoStatus;

  @NonNull
  public final ImageView imgAgreementStatus;

  @NonNull
  public final ImageView imgLandordInfoStatus;

  @NonNull
  public final ImageView imgTenantInfoStatus;

  @NonNull
  public final FrameLayout lAFragmentBackgroundContainer;

  @NonNull
  public final FrameLayout lAFragmentContainer;

  @NonNull
  public final LinearLayout llShowInfoEntry;

  @NonNull
  public final RelativeLayout rlAgentInfo;

  @NonNull
  public final RelativeLayout rlAgreementInfo;

  @NonNull
  public final RelativeLayout rlLandordInfo;

  @NonNull
  public final RelativeLayout rlReset;

  @NonNull
  public final RelativeLayout rlSubmit;

  @NonNull
  public final RelativeLayout rlTenantInfo;

  @NonNull
  public final RecyclerView rvLAForm;

  @NonNull
  public final TextView tipTextView;

  /**
   * Holds a nested binding rather than a view, so the toolbar's child views are reached through it
   * and not through this class.
   */
  @NonNull
  public final ToolBarTitleWithSubBinding toolBar;

  @NonNull
  public final TextView tvContent;

  /**
   * Only stores references; bind is the path that checks every argument was found, while direct
   * construction does no checks.
   */
  public LeaseAgreementFormBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flAutcLoading, @NonNull FrameLayout flLoading,
      @NonNull ImageView imgAgentInfoStatus, @NonNull ImageView imgAgreementStatus,
      @NonNull ImageView imgLandordInfoStatus, @NonNull ImageView imgTenantInfoStatus,
      @NonNull FrameLayout lAFragmentBackgroundContainer,
      @NonNull FrameLayout lAFragmentContainer, @NonNull LinearLayout llShowInfoEntry,
      @NonNull RelativeLayout rlAgentInfo, @NonNull RelativeLayout rlAgreementInfo,
      @NonNull RelativeLayout rlLandordInfo, @NonNull RelativeLayout rlReset,
      @NonNull RelativeLayout rlSubmit, @NonNull RelativeLayout rlTenantInfo,
      @NonNull RecyclerView rvLAForm, @NonNull TextView tipTextView,
      @NonNull ToolBarTitleWithSubBinding toolBar, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.flAutcLoading = flAutcLoading;
    this.flLoading = flLoading;
    this.imgAgentInfoStatus = imgAgentInfoStatus;
    this.imgAgreementStatus = imgAgreementStatus;
    this.imgLandordInfoStatus = imgLandordInfoStatus;
    this.imgTenantInfoStatus = imgTenantInfoStatus;
    this.lAFragmentBackgroundContainer = lAFragmentBackgroundContainer;
    this.lAFragmentContainer = lAFragmentContainer;
    this.llShowInfoEntry = llShowInfoEntry;
    this.rlAgentInfo = rlAgentInfo;
    this.rlAgreementInfo = rlAgreementInfo;
    this.rlLandordInfo = rlLandordInfo;
    this.rlReset = rlReset;
    this.rlSubmit = rlSubmit;
    this.rlTenantInfo = rlTenantInfo;
    this.rvLAForm = rvLAForm;
    this.tipTextView = tipTextView;
    this.toolBar = toolBar;
    this.tvContent = tvContent;
  }

  /**
   * Returns the FrameLayout given to bind; for inflate this is the newly inflated view, whether or
   * not it was added to parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaseAgreementFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only provides layout params; with attachToParent
    // true, the explicit addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_l_a_form_view_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so the lookups search the same inflated tree either way.
    return bind(root);
  }

  @NonNull
  public static LeaseAgreementFormBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the error below.
    int id;
    // id always holds the last id looked up, so a break names the absent view; for example, if
    // fl_loading is missing, flAutcLoading was found, id equals R.id.fl_loading, and the message
    // names that resource.
    missingId: {
      // ViewBindings.findChildViewById searches rootView's descendants and returns null when
      // nothing matches, which is what the null checks rely on.
      id = R.id.fl_autc_loading;
      FrameLayout flAutcLoading = ViewBindings.findChildViewById(rootView, id);
      if (flAutcLoading == null) {
        break missingId;
      }

      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.img_agent_info_status;
      ImageView imgAgentInfoStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgAgentInfoStatus == null) {
        break missingId;
      }

      id = R.id.img_agreement_status;
      ImageView imgAgreementStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgAgreementStatus == null) {
        break missingId;
      }

      id = R.id.img_landord_info_status;
      ImageView imgLandordInfoStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgLandordInfoStatus == null) {
        break missingId;
      }

      id = R.id.img_tenant_info_status;
      ImageView imgTenantInfoStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgTenantInfoStatus == null) {
        break missingId;
      }

      id = R.id.l_a_fragment_background_container;
      FrameLayout lAFragmentBackgroundContainer = ViewBindings.findChildViewById(rootView, id);
      if (lAFragmentBackgroundContainer == null) {
        break missingId;
      }

      id = R.id.l_a_fragment_container;
      FrameLayout lAFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (lAFragmentContainer == null) {
        break missingId;
      }

      id = R.id.ll_show_info_entry;
      LinearLayout llShowInfoEntry = ViewBindings.findChildViewById(rootView, id);
      if (llShowInfoEntry == null) {
        break missingId;
      }

      id = R.id.rl_agent_info;
      RelativeLayout rlAgentInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlAgentInfo == null) {
        break missingId;
      }

      id = R.id.rl_agreement_info;
      RelativeLayout rlAgreementInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlAgreementInfo == null) {
        break missingId;
      }

      id = R.id.rl_landord_info;
      RelativeLayout rlLandordInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlLandordInfo == null) {
        break missingId;
      }

      id = R.id.rl_reset;
      RelativeLayout rlReset = ViewBindings.findChildViewById(rootView, id);
      if (rlReset == null) {
        break missingId;
      }

      id = R.id.rl_submit;
      RelativeLayout rlSubmit = ViewBindings.findChildViewById(rootView, id);
      if (rlSubmit == null) {
        break missingId;
      }

      id = R.id.rl_tenant_info;
      RelativeLayout rlTenantInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlTenantInfo == null) {
        break missingId;
      }

      id = R.id.rv_l_a_form;
      RecyclerView rvLAForm = ViewBindings.findChildViewById(rootView, id);
      if (rvLAForm == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

      id = R.id.tool_bar_simple;
      // Looked up as a plain View because it is the root of an included layout, which
      // ToolBarTitleWithSubBinding.bind then resolves.
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // The nested binding is created before tv_content is checked, so a missing tv_content still
      // throws only after this nested bind has run.
      ToolBarTitleWithSubBinding binding_toolBar = ToolBarTitleWithSubBinding.bind(toolBar);

      // tv_content is the last required id; reordering these blocks changes which id is reported
      // when several are missing, but not whether bind succeeds.
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new LeaseAgreementFormBinding((FrameLayout) rootView, flAutcLoading, flLoading,
          imgAgentInfoStatus, imgAgreementStatus, imgLandordInfoStatus, imgTenantInfoStatus,
          lAFragmentBackgroundContainer, lAFragmentContainer, llShowInfoEntry, rlAgentInfo,
          rlAgreementInfo, rlLandordInfo, rlReset, rlSubmit, rlTenantInfo, rvLAForm, tipTextView,
          binding_toolBar, tvContent);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
