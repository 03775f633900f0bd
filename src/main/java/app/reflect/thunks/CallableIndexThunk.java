/*
 * Captures a callable member descriptor and an int index, then, only when invoke runs, hands both
 * in that order to a static KCallableImpl method. The index is not checked here, so any range rule
 * belongs to the callee.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KCallableImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public class CallableIndexThunk implements Function0 {
    public final CallableMemberDescriptor descriptor;
    public final int index;

    public CallableIndexThunk(CallableMemberDescriptor descriptor, int index) {
        this.descriptor = descriptor;
        this.index = index;
    }

    @Override
    public Object invoke() {
        return KCallableImpl.n(descriptor, index);
    }
}
