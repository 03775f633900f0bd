/*
 * Abstract data-binding base for an agent cell. It holds fifteen view references covering the
 * header, body, footer, contact and social areas, plus a bindable agent view model. The
 * constructor forwards the binding component, root and observer slot count to ViewDataBinding. It
 * reads and writes none of the views itself, so a concrete subclass must supply the binding work
 * that ViewDataBinding leaves abstract.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.hse28_2.member.viewmodel.Agent_CellViewModel;

public abstract class AgentCellBindingBase extends ViewDataBinding {
    @Bindable
    public Agent_CellViewModel agentViewModel;

    @NonNull
    public final android.widget.TextView tvAgentName;
    @NonNull
    public final android.widget.TextView tvCompany;
    @NonNull
    public final android.widget.TextView tvPhone;
    @NonNull
    public final android.widget.ImageView ivPhoto;
    @NonNull
    public final android.widget.ImageView ivLogo;
    @NonNull
    public final android.widget.LinearLayout llContact;
    @NonNull
    public final android.widget.LinearLayout llSocial;
    @NonNull
    public final android.widget.ImageView ivVerified;
    @NonNull
    public final android.widget.TextView tvRating;
    @NonNull
    public final android.widget.TextView tvDeals;
    @NonNull
    public final android.widget.TextView tvListings;
    @NonNull
    public final android.widget.TextView tvSince;
    @NonNull
    public final android.widget.RelativeLayout rlFooter;
    @NonNull
    public final android.widget.RelativeLayout rlHeader;
    @NonNull
    public final android.widget.RelativeLayout rlBody;

    /**
     * Several parameters share a type, so callers must pass the views in exactly this order;
     * swapping two TextViews still compiles but shows name, company or stats in the wrong places.
     * localFieldCount sizes the observer slots that ViewDataBinding keeps for observable fields.
     */
    public AgentCellBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView tvAgentName
        , android.widget.TextView tvCompany
        , android.widget.TextView tvPhone
        , android.widget.ImageView ivPhoto
        , android.widget.ImageView ivLogo
        , android.widget.LinearLayout llContact
        , android.widget.LinearLayout llSocial
        , android.widget.ImageView ivVerified
        , android.widget.TextView tvRating
        , android.widget.TextView tvDeals
        , android.widget.TextView tvListings
        , android.widget.TextView tvSince
        , android.widget.RelativeLayout rlFooter
        , android.widget.RelativeLayout rlHeader
        , android.widget.RelativeLayout rlBody
    ) {
        super(bindingComponent, root, localFieldCount);
        this.tvAgentName = tvAgentName;
        this.tvCompany = tvCompany;
        this.tvPhone = tvPhone;
        this.ivPhoto = ivPhoto;
        this.ivLogo = ivLogo;
        this.llContact = llContact;
        this.llSocial = llSocial;
        this.ivVerified = ivVerified;
        this.tvRating = tvRating;
        this.tvDeals = tvDeals;
        this.tvListings = tvListings;
        this.tvSince = tvSince;
        this.rlFooter = rlFooter;
        this.rlHeader = rlHeader;
        this.rlBody = rlBody;
    }
}
