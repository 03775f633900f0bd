/*
 * Holds a KProperty2Impl and, only when invoke runs, passes it to a static KProperty2Impl method
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KProperty2Impl;

public class Property2AltThunk implements Function0 {
    public final KProperty2Impl property;

    public Property2AltThunk(KProperty2Impl property) {
        this.property = property;
    }

    @Override
    public Object invoke() {
        return KProperty2Impl.Z(property);
    }
}
