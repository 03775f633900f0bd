/*
 * Looks up Android data binding classes for this app's layouts: given a layout resource id and an
 * inflated root view, it checks the view's tag and builds the matching binding object, and given a
 * tag string it returns the layout resource id. Three tables drive this. INTERNAL_LAYOUT_ID_LOOKUP
 * turns a resource id into an internal number from 1 to 36. The switch in getDataBinder turns that
 * number and the view's tag into a binding instance. InnerLayoutIdLookup maps each tag back to its
 * resource id, and InnerBrLookup turns binding variable ids into names, so all these tables must
 * list the same layouts and tags for lookups in both directions to agree.
 */
package com.torsavio.hse28_2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AgentContactBinding;
import app.binding.BasicListFragmentBinding;
import app.binding.SyroLioMenuBinding;
import app.binding.InvoiceCellBinding;
import app.binding.CashCouponUsageRecordBinding2;
import app.binding.ListTableBinding;
import app.binding.AgreementRowBinding;
import app.binding.ToolbarListBinding;
import app.binding.DetailContactBinding;
import app.binding.BasicListBinding;
import app.binding.FrameListBinding;
import app.binding.FooterLoadingBinding;
import app.binding.CheckMsgTableBindingImpl;
import app.binding.SimpleCellBinding2;
import app.binding.CashCouponLogBinding;
import app.binding.CashCouponTransferCellBinding2;
import app.binding.BasicListBindingImpl;
import app.binding.NewPropertiesCellBinding2;
import app.binding.PaymentBonusGroupValueItem;
import app.binding.LoadMoreFooterBinding;
import app.binding.NewsListCellBinding2;
import app.binding.TransDataDetailByTypeCellBinding;
import app.binding.ModeStrLogBinding;
import app.binding.FurnitureListBinding;
import app.binding.FurnitureListDataBinding;
import app.binding.ContainerBinding;
import app.binding.NewsListCellBinding3;
import app.binding.TransDataDetailCellBinding;
import app.binding.CommentListCellBinding2;
import app.binding.MenuItemsBinding;
import app.binding.TransDataListCellBinding2;
import app.binding.WebListBinding;
import app.binding.ItemYoutubeBinding;
import app.binding.GarvinexLogBinding;
import app.binding.BasicListBinding3;
import app.binding.FragmentMemberDorleVikListViewControllerBinding;

import hk.com.squarefoot.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles only the 36 layouts listed below and returns null or 0 for anything else, while
 * collectDependencies names the extra mapper that covers the library's own bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper
{
  /**
   * Internal ids numbered from 1 to 36, one per layout; the static block below and the case labels
   * in getDataBinder use the same numbers as literals, so changing one of these values alone has
   * no effect on lookup.
   */
  private static final int LAYOUT_AGENTLISTROW = 1;
  private static final int LAYOUT_AGREEMENTLISTROW = 2;
  private static final int LAYOUT_CASHCOUPONLOGLISTROW = 3;
  private static final int LAYOUT_CASHCOUPONTRANSFERLISTROW = 4;
  private static final int LAYOUT_CASHCOUPONUSAGERECORDLISTROW = 5;
  private static final int LAYOUT_CHANGELOGLISTROW = 6;
  private static final int LAYOUT_COMMENTLISTROW = 7;
  private static final int LAYOUT_FRAGMENTAGREEMENTLISTVIEWCONTROLLER = 8;
  private static final int LAYOUT_FRAGMENTCASHCOUPONTRANSFERVIEWCONTROLLER = 9;
  private static final int LAYOUT_FRAGMENTCASHCOUPONUSAGERECORD = 10;
  private static final int LAYOUT_FRAGMENTCASHCOUPONVIEWCONTROLLER = 11;
  private static final int LAYOUT_FRAGMENTCOMMENTLISTTABLEVIEWCONTROLLER = 12;
  private static final int LAYOUT_FRAGMENTFURNITURE = 13;
  private static final int LAYOUT_FRAGMENTINVOICELISTTABLEVIEWCONTROLLER = 14;
  private static final int LAYOUT_FRAGMENTMEMBERHSEMONEYUSAGELISTVIEWCONTROLLER = 15;
  private static final int LAYOUT_FRAGMENTNEWSLISTTABLEVIEWCONTROLLER = 16;
  private static final int LAYOUT_FRAGMENTPROPERTYCHANGELOGLISTTABLEVIEWCONTROLLER = 17;
  private static final int LAYOUT_FRAGMENTPROPERTYOWNERLISTTABLEVIEWCONTROLLER = 18;
  private static final int LAYOUT_FRAGMENTPROPERTYOWNERMENUVIEWCONTROLLER = 19;
  private static final int LAYOUT_FRAGMENTSERVICEAPTMENUVIEWCONTROLLER = 20;
  private static final int LAYOUT_FRAGMENTSIMPLELISTTABLEVIEWCONTROLLER = 21;
  private static final int LAYOUT_FRAGMENTTRANSDATADETAILVIEWCONTROLLER = 22;
  private static final int LAYOUT_FRAGMENTTRANSDATALISTTABLEVIEWCONTROLLER = 23;
  private static final int LAYOUT_FURNITUREFOOTER = 24;
  private static final int LAYOUT_FURNITURENOMOREDATA = 25;
  private static final int LAYOUT_HOMEVIDEOITEM = 26;
  private static final int LAYOUT_HSEMONEYLISTROW = 27;
  private static final int LAYOUT_INVOICELISTROW = 28;
  private static final int LAYOUT_LISTFOOTER = 29;
  private static final int LAYOUT_NEWPROPERTIESLISTROW = 30;
  private static final int LAYOUT_NEWSLISTBIGIMAGEROW = 31;
  private static final int LAYOUT_NEWSLISTROW = 32;
  private static final int LAYOUT_SIMPLELISTROW = 33;
  private static final int LAYOUT_TRANSDATADETAILBYTYPELISTROW = 34;
  private static final int LAYOUT_TRANSDATADETAILLISTROW = 35;
  private static final int LAYOUT_TRANSDATALISTROW = 36;
  /**
   * Keyed by R.layout resource id. SparseIntArray.get returns 0 for a missing key, which is why no
   * layout is given internal id 0 and callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);
  
  /**
   * Each put pairs a resource id with the internal id whose case in getDataBinder builds its
   * binding; a layout added here without a matching case would reach the default branch and get
   * null.
   */
  static
  {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agent_list_row, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agreement_list_row, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cash_coupon_log_list_row, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cash_coupon_transfer_list_row, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cash_coupon_usage_record_list_row, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.change_log_list_row, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_list_row, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_agreement_list_view_controller, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cash_coupon_transfer_view_controller, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cash_coupon_usage_record, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cash_coupon_view_controller, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_comment_list_table_view_controller, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_furniture, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_invoice_list_table_view_controller, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_member_garvinex_usage_list_view_controller, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_news_list_table_view_controller, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_property_change_log_list_table_view_controller, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_property_owner_list_table_view_controller, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_property_owner_menu_view_controller, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_service_apt_menu_view_controller, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_simple_list_table_view_controller, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_trans_data_detail_view_controller, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_trans_data_list_table_view_controller, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.furniture_footer, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.furniture_no_more_data, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_video_item, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.garvinex_list_row, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.invoice_list_row, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_footer, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_properties_list_row, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.news_list_big_image_row, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.news_list_row, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.simple_list_row, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trans_data_detail_by_type_list_row, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trans_data_detail_list_row, 35);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trans_data_list_row, 36);
  }
  
  /**
   * Returns a new one-element list each call, holding the mapper for the library's base adapters,
   * so bindings this class does not know can be resolved by that mapper instead.
   */
  @Override
  public List<DataBinderMapper> collectDependencies()
  {
    ArrayList<DataBinderMapper> list = new ArrayList<>(1);
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return list;
  }
  
  /**
   * Turns a binding variable id into its name through InnerBrLookup; SparseArray.get yields null
   * for an id outside 0 to 14, for example brId 15.
   */
  @Override
  public String convertBrIdToString(int brId)
  {
    return InnerBrLookup.KEYS.get(brId);
  }
  
  /**
   * Resolves a single root view in two steps: the resource id picks an internal id, then the
   * view's tag must match that layout's exact tag string before the binding is constructed with
   * the given component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
  {
    // A layoutId not in the table, such as one from another module, comes back as 0 and skips
    // straight to the final return of null.
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (internalId > 0)
    {
      // The tag is read only after the layout is known to belong here, so views of foreign layouts
      // are never required to carry a tag.
      Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be matched to a binding, so this fails
      // with a RuntimeException instead of returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag against one fixed string and throws IllegalArgumentException on
      // a mismatch. Example: layoutId R.layout.invoice_list_row gives internal id 28, so tag
      // "layout/invoice_list_row_0" returns an InvoiceCellBinding, while tag
      // "layout/news_list_row_0" throws, naming invoice_list_row and the tag received.
      switch (internalId)
      {
      // For an internal id without a case, breaks out of the switch and ends in the null return
      // below.
      default: 
        break;
      // Cases run from 36 down to 1. Order does not matter in a switch, but each case body ends in
      // either a return or a throw, so no case falls through into the next.
      case 36: 
        // Calling equals on the literal makes the test false for a tag of any other type, such as
        // a non-String object, which then reaches the throw.
        if ("layout/trans_data_list_row_0".equals(tag)) {
          return new TransDataListCellBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for trans_data_list_row is invalid. Received: " + tag);
      case 35: 
        if ("layout/trans_data_detail_list_row_0".equals(tag)) {
          return new TransDataDetailCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for trans_data_detail_list_row is invalid. Received: " + tag);
      case 34: 
        if ("layout/trans_data_detail_by_type_list_row_0".equals(tag)) {
          return new TransDataDetailByTypeCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for trans_data_detail_by_type_list_row is invalid. Received: " + tag);
      case 33: 
        if ("layout/simple_list_row_0".equals(tag)) {
          return new SimpleCellBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for simple_list_row is invalid. Received: " + tag);
      case 32: 
        if ("layout/news_list_row_0".equals(tag)) {
          return new NewsListCellBinding3(component, view);
        }
        throw new IllegalArgumentException("The tag for news_list_row is invalid. Received: " + tag);
      case 31: 
        if ("layout/news_list_big_image_row_0".equals(tag)) {
          return new NewsListCellBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for news_list_big_image_row is invalid. Received: " + tag);
      case 30: 
        if ("layout/new_properties_list_row_0".equals(tag)) {
          return new NewPropertiesCellBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for new_properties_list_row is invalid. Received: " + tag);
      case 29: 
        if ("layout/list_footer_0".equals(tag)) {
          return new FooterLoadingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_footer is invalid. Received: " + tag);
      case 28: 
        if ("layout/invoice_list_row_0".equals(tag)) {
          return new InvoiceCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for invoice_list_row is invalid. Received: " + tag);
      case 27: 
        if ("layout/garvinex_list_row_0".equals(tag)) {
          return new GarvinexLogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for garvinex_list_row is invalid. Received: " + tag);
      case 26: 
        if ("layout/home_video_item_0".equals(tag)) {
          return new ItemYoutubeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for home_video_item is invalid. Received: " + tag);
      // Internal id 25 builds a ContainerBinding and 24 builds a LoadMoreFooterBinding; the class
      // built for each case is fixed by the code here, whatever the class name suggests.
      case 25: 
        if ("layout/furniture_no_more_data_0".equals(tag)) {
          return new ContainerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for furniture_no_more_data is invalid. Received: " + tag);
      case 24: 
        if ("layout/furniture_footer_0".equals(tag)) {
          return new LoadMoreFooterBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for furniture_footer is invalid. Received: " + tag);
      case 23: 
        if ("layout/fragment_trans_data_list_table_view_controller_0".equals(tag)) {
          return new FrameListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_trans_data_list_table_view_controller is invalid. Received: " + tag);
      case 22: 
        if ("layout/fragment_trans_data_detail_view_controller_0".equals(tag)) {
          return new DetailContactBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_trans_data_detail_view_controller is invalid. Received: " + tag);
      case 21: 
        if ("layout/fragment_simple_list_table_view_controller_0".equals(tag)) {
          return new ListTableBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_simple_list_table_view_controller is invalid. Received: " + tag);
      case 20: 
        if ("layout/fragment_service_apt_menu_view_controller_0".equals(tag)) {
          return new SyroLioMenuBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_service_apt_menu_view_controller is invalid. Received: " + tag);
      case 19: 
        if ("layout/fragment_property_owner_menu_view_controller_0".equals(tag)) {
          return new MenuItemsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_property_owner_menu_view_controller is invalid. Received: " + tag);
      case 18: 
        if ("layout/fragment_property_owner_list_table_view_controller_0".equals(tag)) {
          return new FurnitureListDataBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_property_owner_list_table_view_controller is invalid. Received: " + tag);
      case 17: 
        if ("layout/fragment_property_change_log_list_table_view_controller_0".equals(tag)) {
          return new BasicListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_property_change_log_list_table_view_controller is invalid. Received: " + tag);
      case 16: 
        if ("layout/fragment_news_list_table_view_controller_0".equals(tag)) {
          return new BasicListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_news_list_table_view_controller is invalid. Received: " + tag);
      // The layout name and the binding class name differ for this entry; lookups follow the tag
      // and resource id strings, so both must stay in step with the table entries for internal id
      // 15.
      case 15: 
        if ("layout/fragment_member_garvinex_usage_list_view_controller_0".equals(tag)) {
          return new FragmentMemberDorleVikListViewControllerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_member_garvinex_usage_list_view_controller is invalid. Received: " + tag);
      case 14: 
        if ("layout/fragment_invoice_list_table_view_controller_0".equals(tag)) {
          return new WebListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_invoice_list_table_view_controller is invalid. Received: " + tag);
      case 13: 
        if ("layout/fragment_furniture_0".equals(tag)) {
          return new FurnitureListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_furniture is invalid. Received: " + tag);
      case 12: 
        if ("layout/fragment_comment_list_table_view_controller_0".equals(tag)) {
          return new CheckMsgTableBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_comment_list_table_view_controller is invalid. Received: " + tag);
      case 11: 
        if ("layout/fragment_cash_coupon_view_controller_0".equals(tag)) {
          return new ToolbarListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cash_coupon_view_controller is invalid. Received: " + tag);
      case 10: 
        if ("layout/fragment_cash_coupon_usage_record_0".equals(tag)) {
          return new CashCouponUsageRecordBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cash_coupon_usage_record is invalid. Received: " + tag);
      case 9: 
        if ("layout/fragment_cash_coupon_transfer_view_controller_0".equals(tag)) {
          return new BasicListFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cash_coupon_transfer_view_controller is invalid. Received: " + tag);
      case 8: 
        if ("layout/fragment_agreement_list_view_controller_0".equals(tag)) {
          return new BasicListBinding3(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_agreement_list_view_controller is invalid. Received: " + tag);
      case 7: 
        if ("layout/comment_list_row_0".equals(tag)) {
          return new CommentListCellBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for comment_list_row is invalid. Received: " + tag);
      case 6: 
        if ("layout/change_log_list_row_0".equals(tag)) {
          return new ModeStrLogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for change_log_list_row is invalid. Received: " + tag);
      case 5: 
        if ("layout/cash_coupon_usage_record_list_row_0".equals(tag)) {
          return new PaymentBonusGroupValueItem(component, view);
        }
        throw new IllegalArgumentException("The tag for cash_coupon_usage_record_list_row is invalid. Received: " + tag);
      case 4: 
        if ("layout/cash_coupon_transfer_list_row_0".equals(tag)) {
          return new CashCouponTransferCellBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for cash_coupon_transfer_list_row is invalid. Received: " + tag);
      case 3: 
        if ("layout/cash_coupon_log_list_row_0".equals(tag)) {
          return new CashCouponLogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for cash_coupon_log_list_row is invalid. Received: " + tag);
      case 2: 
        if ("layout/agreement_list_row_0".equals(tag)) {
          return new AgreementRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for agreement_list_row is invalid. Received: " + tag);
      case 1: 
        if ("layout/agent_list_row_0".equals(tag)) {
          return new AgentContactBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for agent_list_row is invalid. Received: " + tag);
      }
    }
    // Reached when the layout is not in the table, or through the default branch; null tells the
    // caller this mapper has no binding for the layout.
    return null;
  }
  
  /**
   * Reverse lookup used when only a tag is known: it returns the R.layout id registered in
   * InnerLayoutIdLookup, or 0 for a null or unknown tag.
   */
  @Override
  public int getLayoutId(String tag)
  {
    // Returns 0 for a null tag before the lookup.
    if (tag == null) {
      return 0;
    }
    // The result is an Integer, and an unknown tag gives null. Checking it before returning stops
    // the automatic unboxing to int from throwing a NullPointerException.
    Integer layoutId = InnerLayoutIdLookup.KEYS.get(tag);
    if (layoutId == null) {
      return 0;
    }
    return layoutId;
  }
  
  /**
   * Variant for a layout whose root is several views. It never builds a binding: it returns null
   * for a null or empty array, an unknown layout, or a tagged first view, and throws only when a
   * known layout's first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId)
  {
    // The length check comes first so that views[0] below cannot throw
    // ArrayIndexOutOfBoundsException.
    if (views == null || views.length == 0) {
      return null;
    }
    // As in the single-view method, 0 here means the layout belongs to no table entry.
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is examined; tags on views[1] onward are not read.
    if ((internalId <= 0) || (views[0].getTag() != null)) {
      return null;
    }
    // Reached only for a known layout whose first view has a null tag, giving the same message as
    // the single-view method.
    throw new RuntimeException("view must have a tag");
  }
  
  /**
   * Lookup from binding variable id to variable name, used only by convertBrIdToString here.
   */
  public static class InnerBrLookup
  {
    /**
     * Holds 15 entries with ids 0 to 14; public and static, so it is shared by every instance of
     * the mapper.
     */
    public static final SparseArray<String> KEYS = new SparseArray<>(15);
    
    static
    {
      // Id 0 maps to "_all", and ids 1 to 14 each name one variable; an id that is not stored here
      // converts to null.
      KEYS.put(0, "_all");
      KEYS.put(1, "AgreementViewModel");
      KEYS.put(2, "CashCouponTransferCellViewModel");
      KEYS.put(3, "CashCouponUsageRecordCellViewModel");
      KEYS.put(4, "CashCouponViewModel");
      KEYS.put(5, "ChangeLogViewModel");
      KEYS.put(6, "InvoiceViewModel");
      KEYS.put(7, "MemberDorleVikListViewModel");
      KEYS.put(8, "NewsListCellViewModel");
      KEYS.put(9, "PropertyViewModel");
      KEYS.put(10, "TransDataDetailCellViewModel");
      KEYS.put(11, "TransDataListCellViewModel");
      KEYS.put(12, "commentlistViewModel");
      KEYS.put(13, "data");
      KEYS.put(14, "newPropertiesListViewModel");
    }
  }
  
  /**
   * Lookup from view tag to layout resource id, used by getLayoutId; it is the reverse of the tag
   * tests in getDataBinder.
   */
  public static class InnerLayoutIdLookup
  {
    /**
     * The 36 passed here is only the initial capacity; the map holds one entry per layout in
     * INTERNAL_LAYOUT_ID_LOOKUP.
     */
    public static final HashMap<String, Integer> KEYS = new HashMap<>(36);
    
    static
    {
      // Every key has the form "layout/" plus the layout name plus "_0" and must equal, character
      // for character, the string the matching case in getDataBinder compares the view tag
      // against.
      KEYS.put("layout/agent_list_row_0", R.layout.agent_list_row);
      KEYS.put("layout/agreement_list_row_0", R.layout.agreement_list_row);
      KEYS.put("layout/cash_coupon_log_list_row_0", R.layout.cash_coupon_log_list_row);
      KEYS.put("layout/cash_coupon_transfer_list_row_0", R.layout.cash_coupon_transfer_list_row);
      KEYS.put("layout/cash_coupon_usage_record_list_row_0", R.layout.cash_coupon_usage_record_list_row);
      KEYS.put("layout/change_log_list_row_0", R.layout.change_log_list_row);
      KEYS.put("layout/comment_list_row_0", R.layout.comment_list_row);
      KEYS.put("layout/fragment_agreement_list_view_controller_0", R.layout.fragment_agreement_list_view_controller);
      KEYS.put("layout/fragment_cash_coupon_transfer_view_controller_0", R.layout.fragment_cash_coupon_transfer_view_controller);
      KEYS.put("layout/fragment_cash_coupon_usage_record_0", R.layout.fragment_cash_coupon_usage_record);
      KEYS.put("layout/fragment_cash_coupon_view_controller_0", R.layout.fragment_cash_coupon_view_controller);
      KEYS.put("layout/fragment_comment_list_table_view_controller_0", R.layout.fragment_comment_list_table_view_controller);
      KEYS.put("layout/fragment_furniture_0", R.layout.fragment_furniture);
      KEYS.put("layout/fragment_invoice_list_table_view_controller_0", R.layout.fragment_invoice_list_table_view_controller);
      KEYS.put("layout/fragment_member_garvinex_usage_list_view_controller_0", R.layout.fragment_member_garvinex_usage_list_view_controller);
      KEYS.put("layout/fragment_news_list_table_view_controller_0", R.layout.fragment_news_list_table_view_controller);
      KEYS.put("layout/fragment_property_change_log_list_table_view_controller_0", R.layout.fragment_property_change_log_list_table_view_controller);
      KEYS.put("layout/fragment_property_owner_list_table_view_controller_0", R.layout.fragment_property_owner_list_table_view_controller);
      KEYS.put("layout/fragment_property_owner_menu_view_controller_0", R.layout.fragment_property_owner_menu_view_controller);
      KEYS.put("layout/fragment_service_apt_menu_view_controller_0", R.layout.fragment_service_apt_menu_view_controller);
      KEYS.put("layout/fragment_simple_list_table_view_controller_0", R.layout.fragment_simple_list_table_view_controller);
      KEYS.put("layout/fragment_trans_data_detail_view_controller_0", R.layout.fragment_trans_data_detail_view_controller);
      KEYS.put("layout/fragment_trans_data_list_table_view_controller_0", R.layout.fragment_trans_data_list_table_view_controller);
      // Each of these entries must keep the same tag string as its case in getDataBinder; a typo
      // in either place makes getLayoutId and getDataBinder disagree about that layout.
      KEYS.put("layout/furniture_footer_0", R.layout.furniture_footer);
      KEYS.put("layout/furniture_no_more_data_0", R.layout.furniture_no_more_data);
      KEYS.put("layout/home_video_item_0", R.layout.home_video_item);
      KEYS.put("layout/garvinex_list_row_0", R.layout.garvinex_list_row);
      KEYS.put("layout/invoice_list_row_0", R.layout.invoice_list_row);
      KEYS.put("layout/list_footer_0", R.layout.list_footer);
      KEYS.put("layout/new_properties_list_row_0", R.layout.new_properties_list_row);
      KEYS.put("layout/news_list_big_image_row_0", R.layout.news_list_big_image_row);
      KEYS.put("layout/news_list_row_0", R.layout.news_list_row);
      KEYS.put("layout/simple_list_row_0", R.layout.simple_list_row);
      KEYS.put("layout/trans_data_detail_by_type_list_row_0", R.layout.trans_data_detail_by_type_list_row);
      KEYS.put("layout/trans_data_detail_list_row_0", R.layout.trans_data_detail_list_row);
      // Last entry, matching internal id 36; a new layout needs an entry here, a put in
      // INTERNAL_LAYOUT_ID_LOOKUP, and a case in getDataBinder using the same tag.
      KEYS.put("layout/trans_data_list_row_0", R.layout.trans_data_list_row);
    }
  }
}
