/*
 * Gives typed access to the views of the property_detail_contact_row layout: a LinearLayout root
 * holding a name frame, card and info images, phone, SMS and WhatsApp icon views, a skill row, an
 * avatar and text views for name, licence and two phones. inflate builds the tree and calls bind,
 * which looks up thirteen children by id in a fixed order and stops at the first one missing. The
 * constructor only stores what bind found, and getRoot returns the root row.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsTextView;

import hk.com.squarefoot.app.R;

public final class PropertyContactRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout flName;

  @NonNull
  public final ImageView imgContactCard;

  @NonNull
  public final ImageView imgContactInfo;

  @NonNull
  public final IconicsTextView itvPhone;

  @NonNull
  public final IconicsTextView itvSms;

  @NonNull
  public final IconicsTextView itvWhatsapp;

  @NonNull
  public final LinearLayout llSkill;

  @NonNull
  public final LinearLayout llWhatsappCallSms;

  @NonNull
  public final ImageView propertyDetailContactAvatar;

  @NonNull
  public final TextView propertyDetailContactDisplayEAAPersonalLicence;

  @NonNull
  public final TextView propertyDetailContactDisplayName;

  @NonNull
  public final TextView propertyDetailContactPhone1;

  @NonNull
  public final TextView propertyDetailContactPhone2;

  public PropertyContactRowBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flName,
      @NonNull ImageView imgContactCard, @NonNull ImageView imgContactInfo,
      @NonNull IconicsTextView itvPhone, @NonNull IconicsTextView itvSms,
      @NonNull IconicsTextView itvWhatsapp, @NonNull LinearLayout llSkill,
      @NonNull LinearLayout llWhatsappCallSms, @NonNull ImageView propertyDetailContactAvatar,
      @NonNull TextView propertyDetailContactDisplayEAAPersonalLicence,
      @NonNull TextView propertyDetailContactDisplayName,
      @NonNull TextView propertyDetailContactPhone1,
      @NonNull TextView propertyDetailContactPhone2) {
    this.rootView = rootView;
    this.flName = flName;
    this.imgContactCard = imgContactCard;
    this.imgContactInfo = imgContactInfo;
    this.itvPhone = itvPhone;
    this.itvSms = itvSms;
    this.itvWhatsapp = itvWhatsapp;
    this.llSkill = llSkill;
    this.llWhatsappCallSms = llWhatsappCallSms;
    this.propertyDetailContactAvatar = propertyDetailContactAvatar;
    this.propertyDetailContactDisplayEAAPersonalLicence = propertyDetailContactDisplayEAAPersonalLicence;
    this.propertyDetailContactDisplayName = propertyDetailContactDisplayName;
    this.propertyDetailContactPhone1 = propertyDetailContactPhone1;
    this.propertyDetailContactPhone2 = propertyDetailContactPhone2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PropertyContactRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params. Because addView is then
    // called by hand, parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.property_detail_contact_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PropertyContactRowBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below breaks out of this block on null, leaving id set to the failed id.
    // Control then falls through to the exception, which reports that one view even if later ones
    // are missing too.
    missingId: {
      // The field name flName differs from the id fl_name_card. Renaming the id in the layout
      // means changing this lookup, not only the field.
      id = R.id.fl_name_card;
      // Search covers the descendants of rootView, and a null result means no view carries this
      // id.
      FrameLayout flName = ViewBindings.findChildViewById(rootView, id);
      if (flName == null) {
        break missingId;
      }

      id = R.id.img_property_detail_contact_card;
      ImageView imgContactCard = ViewBindings.findChildViewById(rootView, id);
      if (imgContactCard == null) {
        break missingId;
      }

      id = R.id.img_property_detail_contact_info;
      ImageView imgContactInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgContactInfo == null) {
        break missingId;
      }

      id = R.id.itv_phone;
      // The generic result is cast to IconicsTextView on assignment. A view with this id but of
      // another class therefore throws ClassCastException instead of reaching the null check.
      IconicsTextView itvPhone = ViewBindings.findChildViewById(rootView, id);
      if (itvPhone == null) {
        break missingId;
      }

      id = R.id.itv_sms;
      IconicsTextView itvSms = ViewBindings.findChildViewById(rootView, id);
      if (itvSms == null) {
        break missingId;
      }

      id = R.id.itv_whatsapp;
      IconicsTextView itvWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (itvWhatsapp == null) {
        break missingId;
      }

      id = R.id.ll_skill;
      LinearLayout llSkill = ViewBindings.findChildViewById(rootView, id);
      if (llSkill == null) {
        break missingId;
      }

      id = R.id.ll_whatsapp_call_sms;
      LinearLayout llWhatsappCallSms = ViewBindings.findChildViewById(rootView, id);
      if (llWhatsappCallSms == null) {
        break missingId;
      }

      // The avatar id keeps its capital A. Lookups match the exact resource name, so a layout
      // change must keep both sides in step.
      id = R.id.property_detail_contact_Avatar;
      ImageView propertyDetailContactAvatar = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailContactAvatar == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_displayEAAPersonalLicence;
      TextView propertyDetailContactDisplayEAAPersonalLicence = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailContactDisplayEAAPersonalLicence == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_displayName;
      TextView propertyDetailContactDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailContactDisplayName == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_phone_1;
      TextView propertyDetailContactPhone1 = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailContactPhone1 == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_phone_2;
      TextView propertyDetailContactPhone2 = ViewBindings.findChildViewById(rootView, id);
      if (propertyDetailContactPhone2 == null) {
        break missingId;
      }

      // The root cast requires the inflated root to be a LinearLayout, and getRoot returns it with
      // that type.
      return new PropertyContactRowBinding((LinearLayout) rootView, flName, imgContactCard,
          imgContactInfo, itvPhone, itvSms, itvWhatsapp, llSkill, llWhatsappCallSms,
          propertyDetailContactAvatar, propertyDetailContactDisplayEAAPersonalLicence,
          propertyDetailContactDisplayName, propertyDetailContactPhone1,
          propertyDetailContactPhone2);
    }
    // getResourceName turns the id left by the failed lookup into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
