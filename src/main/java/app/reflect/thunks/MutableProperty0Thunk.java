/*
 * Holds a KMutableProperty0Impl and, only when invoke runs, passes it to a static
 * KMutableProperty0Impl method, returning that result unchanged.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KMutableProperty0Impl;

public class MutableProperty0Thunk implements Function0 {
    public final KMutableProperty0Impl property;

    public MutableProperty0Thunk(KMutableProperty0Impl property) {
        this.property = property;
    }

    @Override
    public Object invoke() {
        return KMutableProperty0Impl.d0(property);
    }
}
