/*
 * Captures a ReceiverParameterDescriptor and, only when invoke runs, hands it to a static
 * KCallableImpl method, returning that result unchanged; nothing is computed at construction.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KCallableImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor;

public class ReceiverAltThunk implements Function0 {
    public final ReceiverParameterDescriptor receiver;

    public ReceiverAltThunk(ReceiverParameterDescriptor receiver) {
        this.receiver = receiver;
    }

    @Override
    public Object invoke() {
        return KCallableImpl.w(receiver);
    }
}
