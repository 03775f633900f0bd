/*
 * Gives typed access to the views of a contract list row whose root is a FrameLayout. inflate
 * creates the row and then calls bind. bind looks up each required child by id, stops at the first
 * one that is absent and reports it by resource name; otherwise it passes all seventeen child
 * views to the constructor. The resulting object only holds references; it sets no text and keeps
 * no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import hk.com.squarefoot.app.R;

public final class ContractListRowBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FlexboxLayout flButton;

    @NonNull
    public final LinearLayout llAgreementContent;

    @NonNull
    public final LinearLayout llAgreementRow;

    @NonNull
    public final LinearLayout llButtonView;

    @NonNull
    public final RelativeLayout rlToSubTerm;

    @NonNull
    public final TextView tvAddress;

    @NonNull
    public final TextView tvContractAddress;

    @NonNull
    public final TextView tvContractEnd;

    @NonNull
    public final TextView tvContractId;

    @NonNull
    public final TextView tvContractPrice;

    @NonNull
    public final TextView tvContractPriceRent;

    @NonNull
    public final TextView tvContractStart;

    @NonNull
    public final TextView tvContractStatus;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final TextView tvPriceRent;

    @NonNull
    public final TextView tvStatus;

    /**
     * Stores the views as given without checking them. bind is the path that ensures each one was
     * actually found under rootView.
     */
    public ContractListRowBinding(@NonNull FrameLayout rootView, @NonNull FlexboxLayout flButton, @NonNull LinearLayout llAgreementContent, @NonNull LinearLayout llAgreementRow, @NonNull LinearLayout llButtonView, @NonNull RelativeLayout rlToSubTerm, @NonNull TextView tvAddress, @NonNull TextView tvContractAddress, @NonNull TextView tvContractEnd, @NonNull TextView tvContractId, @NonNull TextView tvContractPrice, @NonNull TextView tvContractPriceRent, @NonNull TextView tvContractStart, @NonNull TextView tvContractStatus, @NonNull TextView tvDate, @NonNull TextView tvPrice, @NonNull TextView tvPriceRent, @NonNull TextView tvStatus) {
        this.rootView = rootView;
        this.flButton = flButton;
        this.llAgreementContent = llAgreementContent;
        this.llAgreementRow = llAgreementRow;
        this.llButtonView = llButtonView;
        this.rlToSubTerm = rlToSubTerm;
        this.tvAddress = tvAddress;
        this.tvContractAddress = tvContractAddress;
        this.tvContractEnd = tvContractEnd;
        this.tvContractId = tvContractId;
        this.tvContractPrice = tvContractPrice;
        this.tvContractPriceRent = tvContractPriceRent;
        this.tvContractStart = tvContractStart;
        this.tvContractStatus = tvContractStatus;
        this.tvDate = tvDate;
        this.tvPrice = tvPrice;
        this.tvPriceRent = tvPriceRent;
        this.tvStatus = tvStatus;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same FrameLayout passed to the constructor, meeting the ViewBinding contract
        // with a narrower return type.
        return rootView;
    }

    @NonNull
    public static ContractListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false even when attaching, so parent only supplies layout
        // parameters and the view is added by the explicit addView below. parent must be non-null
        // whenever attachToParent is true, because addView is called on it.
        View root = inflater.inflate(R.layout.la_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the row was attached, so the lookup rules and the missing-view
        // exception apply in both cases.
        return bind(root);
    }

    @NonNull
    public static ContractListRowBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that, after a break, it still holds the id
        // of the lookup that failed.
        int id;
        missingId: {
            // Each step assigns id before its lookup and breaks out of missingId on null, so this
            // order decides which view is reported when several are absent. For example, if
            // tv_date and tv_status are both missing, every check through tv_contract_status
            // passes, id becomes R.id.tv_date, that lookup returns null, and the exception names
            // tv_date.
            id = R.id.fl_button;
            // findChildViewById searches the children of rootView, not rootView itself. A view
            // with the right id but another type makes the cast throw ClassCastException before
            // the null check is reached.
            FlexboxLayout flButton = (FlexboxLayout)ViewBindings.findChildViewById(rootView, id);
            if (flButton == null) {
                break missingId;
            }

            id = R.id.ll_agreement_content;
            LinearLayout llAgreementContent = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (llAgreementContent == null) {
                break missingId;
            }

            id = R.id.ll_agreement_row;
            LinearLayout llAgreementRow = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (llAgreementRow == null) {
                break missingId;
            }

            id = R.id.ll_button_view;
            LinearLayout llButtonView = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (llButtonView == null) {
                break missingId;
            }

            id = R.id.rl_to_sub_term;
            RelativeLayout rlToSubTerm = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
            if (rlToSubTerm == null) {
                break missingId;
            }

            id = R.id.tv_address;
            TextView tvAddress = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvAddress == null) {
                break missingId;
            }

            id = R.id.tv_contract_Address;
            TextView tvContractAddress = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractAddress == null) {
                break missingId;
            }

            id = R.id.tv_contract_end;
            TextView tvContractEnd = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractEnd == null) {
                break missingId;
            }

            id = R.id.tv_contract_id;
            TextView tvContractId = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractId == null) {
                break missingId;
            }

            id = R.id.tv_contract_price;
            TextView tvContractPrice = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractPrice == null) {
                break missingId;
            }

            id = R.id.tv_contract_price_rent;
            TextView tvContractPriceRent = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractPriceRent == null) {
                break missingId;
            }

            id = R.id.tv_contract_start;
            TextView tvContractStart = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractStart == null) {
                break missingId;
            }

            id = R.id.tv_contract_status;
            TextView tvContractStatus = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvContractStatus == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView tvDate = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView tvPrice = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            id = R.id.tv_price_rent;
            TextView tvPriceRent = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvPriceRent == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            // The root cast requires the layout's root to be a FrameLayout. Arguments must follow
            // the constructor's parameter order: many are TextViews, so a swap would still compile
            // but bind the wrong views.
            return new ContractListRowBinding((FrameLayout) rootView, flButton, llAgreementContent,
                    llAgreementRow, llButtonView, rlToSubTerm, tvAddress, tvContractAddress,
                    tvContractEnd, tvContractId, tvContractPrice, tvContractPriceRent,
                    tvContractStart, tvContractStatus, tvDate, tvPrice, tvPriceRent, tvStatus);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package-qualified name, and throws Resources.NotFoundException instead if the id has no
        // resource.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so callers get either a fully populated binding or an
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
