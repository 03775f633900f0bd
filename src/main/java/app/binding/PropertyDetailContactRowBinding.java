/*
 * Holds references to a contact row layout: its root plus 26 children, namely a card, icons, text
 * views, nested linear and relative layouts, and three plain divider views. inflate builds the
 * layout and passes it to bind, which looks up every child in a fixed order. The first lookup that
 * returns null stops the search and a NullPointerException names that ID; only when all 26 are
 * found does bind build the binding, with the root cast to LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import hk.com.squarefoot.app.R;
import androidx.viewbinding.ViewBindings;

public final class PropertyDetailContactRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * Each field is final and assigned once in the constructor, so a binding always points at the
   * views found by bind.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView callText;

  @NonNull
  public final TextView smsText;

  @NonNull
  public final TextView whatsappText;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final ImageView phoneIcon;

  @NonNull
  public final ImageView profileIcon;

  @NonNull
  public final ImageView whatsappIcon;

  @NonNull
  public final LinearLayout messageLayout;

  @NonNull
  public final LinearLayout phoneLayout;

  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final LinearLayout whatsappLayout;

  @NonNull
  public final LinearLayout skillLayout;

  @NonNull
  public final LinearLayout callSmsLayout;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView eaaLicence;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView landlord;

  @NonNull
  public final TextView message;

  @NonNull
  public final RelativeLayout callRelative;

  @NonNull
  public final RelativeLayout smsRelative;

  @NonNull
  public final RelativeLayout whatsappRelative;

  @NonNull
  public final TextView contactName;

  /**
   * The two dividers and line are typed as plain View, so bind accepts any view class under their
   * IDs.
   */
  @NonNull
  public final View messageDivider;

  @NonNull
  public final View profileDivider;

  @NonNull
  public final View line;

  /**
   * Eight parameters are TextViews and several others share a type, so swapping two of them still
   * compiles but wires the wrong views; the order must match the call in bind.
   */
  public PropertyDetailContactRowBinding(@NonNull LinearLayout root,
      @NonNull MaterialCardView card, @NonNull TextView callText, @NonNull TextView smsText,
      @NonNull TextView whatsappText, @NonNull ImageView messageIcon, @NonNull ImageView phoneIcon,
      @NonNull ImageView profileIcon, @NonNull ImageView whatsappIcon,
      @NonNull LinearLayout messageLayout, @NonNull LinearLayout phoneLayout,
      @NonNull LinearLayout profileLayout, @NonNull LinearLayout whatsappLayout,
      @NonNull LinearLayout skillLayout, @NonNull LinearLayout callSmsLayout,
      @NonNull ImageView avatar, @NonNull TextView eaaLicence, @NonNull TextView displayName,
      @NonNull TextView landlord, @NonNull TextView message, @NonNull RelativeLayout callRelative,
      @NonNull RelativeLayout smsRelative, @NonNull RelativeLayout whatsappRelative,
      @NonNull TextView contactName, @NonNull View messageDivider, @NonNull View profileDivider,
      @NonNull View line) {
    this.root = root;
    this.card = card;
    this.callText = callText;
    this.smsText = smsText;
    this.whatsappText = whatsappText;
    this.messageIcon = messageIcon;
    this.phoneIcon = phoneIcon;
    this.profileIcon = profileIcon;
    this.whatsappIcon = whatsappIcon;
    this.messageLayout = messageLayout;
    this.phoneLayout = phoneLayout;
    this.profileLayout = profileLayout;
    this.whatsappLayout = whatsappLayout;
    this.skillLayout = skillLayout;
    this.callSmsLayout = callSmsLayout;
    this.avatar = avatar;
    this.eaaLicence = eaaLicence;
    this.displayName = displayName;
    this.landlord = landlord;
    this.message = message;
    this.callRelative = callRelative;
    this.smsRelative = smsRelative;
    this.whatsappRelative = whatsappRelative;
    this.contactName = contactName;
    this.messageDivider = messageDivider;
    this.profileDivider = profileDivider;
    this.line = line;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PropertyDetailContactRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only after inflation, and only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.property_detail_contact_row_sq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PropertyDetailContactRowBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so that a missing view can be reported by name.
    int id;
    // Lookups run card first and v_line last; id is reassigned before each one so the code after
    // this block knows which view was absent.
    missingId: {
      id = R.id.card;
      // Each typed lookup casts the result to the declared class, so a view of another class under
      // that ID throws ClassCastException rather than breaking out.
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The three call, SMS and WhatsApp text views are looked up together before their matching
      // icons and layouts.
      id = R.id.detail_contact_call;
      TextView callText = ViewBindings.findChildViewById(rootView, id);
      if (callText == null) {
        break missingId;
      }

      id = R.id.detail_contact_sms;
      TextView smsText = ViewBindings.findChildViewById(rootView, id);
      if (smsText == null) {
        break missingId;
      }

      id = R.id.detail_contact_whatsapp;
      TextView whatsappText = ViewBindings.findChildViewById(rootView, id);
      if (whatsappText == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ImageView messageIcon = ViewBindings.findChildViewById(rootView, id);
      if (messageIcon == null) {
        break missingId;
      }

      id = R.id.iv_phone;
      ImageView phoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneIcon == null) {
        break missingId;
      }

      id = R.id.iv_profile_card;
      ImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.iv_whatsapp;
      ImageView whatsappIcon = ViewBindings.findChildViewById(rootView, id);
      if (whatsappIcon == null) {
        break missingId;
      }

      // Four LinearLayouts for message, phone, profile card and WhatsApp follow the icon lookups.
      id = R.id.ll_detail_contact_message;
      LinearLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      id = R.id.ll_detail_contact_phone;
      LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.ll_detail_contact_profile_card;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.ll_detail_contact_whatsapp;
      LinearLayout whatsappLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatsappLayout == null) {
        break missingId;
      }

      id = R.id.ll_skill;
      LinearLayout skillLayout = ViewBindings.findChildViewById(rootView, id);
      if (skillLayout == null) {
        break missingId;
      }

      id = R.id.ll_whatsapp_call_sms;
      LinearLayout callSmsLayout = ViewBindings.findChildViewById(rootView, id);
      if (callSmsLayout == null) {
        break missingId;
      }

      // From here the lookups move to the contact details: avatar, licence, name, landlord flag
      // and message.
      id = R.id.property_detail_contact_Avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_displayEAAPersonalLicence;
      TextView eaaLicence = ViewBindings.findChildViewById(rootView, id);
      if (eaaLicence == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_is_landlord;
      TextView landlord = ViewBindings.findChildViewById(rootView, id);
      if (landlord == null) {
        break missingId;
      }

      id = R.id.property_detail_contact_message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The three RelativeLayouts wrap the call, SMS and WhatsApp actions and are checked after
      // the contact detail text views.
      id = R.id.rl_detail_contact_call;
      RelativeLayout callRelative = ViewBindings.findChildViewById(rootView, id);
      if (callRelative == null) {
        break missingId;
      }

      id = R.id.rl_detail_contact_sms;
      RelativeLayout smsRelative = ViewBindings.findChildViewById(rootView, id);
      if (smsRelative == null) {
        break missingId;
      }

      id = R.id.rl_detail_contact_whatsapp;
      RelativeLayout whatsappRelative = ViewBindings.findChildViewById(rootView, id);
      if (whatsappRelative == null) {
        break missingId;
      }

      id = R.id.tv_contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      // Views typed as plain View still need to be present; only their class is left open.
      id = R.id.v_detail_contact_message;
      View messageDivider = ViewBindings.findChildViewById(rootView, id);
      if (messageDivider == null) {
        break missingId;
      }

      id = R.id.v_detail_contact_profile_card;
      View profileDivider = ViewBindings.findChildViewById(rootView, id);
      if (profileDivider == null) {
        break missingId;
      }

      id = R.id.v_line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      // All 26 children are non-null here; the root must be a LinearLayout or this cast throws
      // ClassCastException.
      return new PropertyDetailContactRowBinding((LinearLayout) rootView, card, callText, smsText,
          whatsappText, messageIcon, phoneIcon, profileIcon, whatsappIcon, messageLayout,
          phoneLayout, profileLayout, whatsappLayout, skillLayout, callSmsLayout, avatar,
          eaaLicence, displayName, landlord, message, callRelative, smsRelative, whatsappRelative,
          contactName, messageDivider, profileDivider, line);
    }
    // Example: if rl_detail_contact_sms is missing, id was last set to its value, so the exception
    // ends with that resource's full package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
