/*
 * Binds an agent's display name into the tvDeals text view using Android data binding's dirty-flag
 * scheme. The constructor maps the layout's views into an array, hands them to the base class,
 * then calls invalidateAll, which schedules executeBindings. That pass reads the view model's
 * displayName LiveData, observes it as local field 0 and copies its value into tvDeals. Later
 * changes arrive through onFieldChange, set a dirty bit and trigger another pass. Each access to
 * dirtyFlags after the field initializer happens under the binding's own lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torsavio.hse28_2.member.viewmodel.Agent_CellViewModel;

import hk.com.squarefoot.app.R;

public class AgentContactBinding extends AgentCellBindingBase {

    // Maps view ids to their index in the mapped bindings array
    @Nullable
    public static final SparseIntArray viewIndexMap;

    static {
        // Indices start at 2 because slots 0 (root) and 1 are filled by mapBindings from layout
        // tags, not from this map. The highest index, 15, fits the 16-slot array requested in the
        // constructor.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.property_detail_contact_Avatar, 2);
        viewIndexMap.put(R.id.img_property_detail_contact_info, 3);
        viewIndexMap.put(R.id.img_property_detail_contact_card, 4);
        viewIndexMap.put(R.id.property_detail_contact_displayEAAPersonalLicence, 5);
        viewIndexMap.put(R.id.property_detail_contact_phone_1, 6);
        viewIndexMap.put(R.id.property_detail_contact_phone_2, 7);
        viewIndexMap.put(R.id.ll_skill, 8);
        viewIndexMap.put(R.id.ll_whatsapp_call_sms, 9);
        viewIndexMap.put(R.id.rl_detail_contact_call, 10);
        viewIndexMap.put(R.id.detail_contact_call, 11);
        viewIndexMap.put(R.id.rl_detail_contact_whatsapp, 12);
        viewIndexMap.put(R.id.detail_contact_whatsapp, 13);
        viewIndexMap.put(R.id.rl_detail_contact_sms, 14);
        viewIndexMap.put(R.id.detail_contact_sms, 15);
    }

    /**
     * Starts with every bit set, so hasPendingBindings is true and the mask test passes before the
     * first executeBindings. Bit 0 marks a displayName change and bit 2 (0x4) a full invalidation.
     */
    public long dirtyFlags = -1L;

    @NonNull
    public final LinearLayout root;

    public AgentContactBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 16, null, viewIndexMap));
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change flagged while this pass
        // runs stays set for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String agentViewModelAreaName = null;
        Agent_CellViewModel agentViewModel = this.agentViewModel;
        LiveData<String> agentViewModelDisplayName=null;

        if ((dirtyFlags & 7) != 0) {

            if (agentViewModel != null) {
                // read agentViewModel.displayName
                agentViewModelDisplayName = agentViewModel.getDisplayName();
            }
            // This is called even when the LiveData is null, so an earlier observed LiveData is
            // dropped. A non-null one is observed from here on, and its changes reach
            // onFieldChange with local id 0.
            updateLiveDataRegistration(0, agentViewModelDisplayName);


            if (agentViewModelDisplayName != null) {
                // read agentViewModel.displayName.e()
                agentViewModelAreaName = agentViewModelDisplayName.getValue();
            }
        }
        if ((dirtyFlags & 7) != 0) {

            TextViewBindingAdapter.setText(this.tvDeals, agentViewModelAreaName);
        }
    }

    public void invalidateAll() {
        synchronized(this) {
                // This overwrites instead of OR-ing, so a pending bit 0 is lost. Bit 2 alone still
                // passes the check in executeBindings, since 0x4 & 7 = 4, so the name is reread
                // anyway.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onDisplayNameChanged((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    public final boolean onDisplayNameChanged(MutableLiveData<String> DisplayName, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 sets bit 0 and returns true, which makes ViewDataBinding request a
            // rebind. Any other field id is ignored.
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public AgentContactBinding(DataBindingComponent component, View root, Object[] obj) {
        // A local field count of 1 matches the single LiveData registered in executeBindings.
        // obj[0] and obj[1] come from layout tags and the rest from viewIndexMap positions. The
        // setTag(null) calls that follow clear those binding tags.
        super(component, root, 1
            , (android.widget.TextView) obj[11], (android.widget.TextView) obj[15]
            , (android.widget.TextView) obj[13], (android.widget.ImageView) obj[4]
            , (android.widget.ImageView) obj[3], (android.widget.LinearLayout) obj[8]
            , (android.widget.LinearLayout) obj[9], (android.widget.ImageView) obj[2]
            , (android.widget.TextView) obj[5], (android.widget.TextView) obj[1]
            , (android.widget.TextView) obj[6], (android.widget.TextView) obj[7]
            , (android.widget.RelativeLayout) obj[10], (android.widget.RelativeLayout) obj[14]
            , (android.widget.RelativeLayout) obj[12]);
        this.root = (LinearLayout) obj[0];
        this.root.setTag(null);
        this.tvDeals.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables.
        return false;
    }
}
