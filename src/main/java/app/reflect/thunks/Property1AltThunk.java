/*
 * Holds a KProperty1Impl and, only when invoke runs, passes it to a static KProperty1Impl method
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KProperty1Impl;

public class Property1AltThunk implements Function0 {
    public final KProperty1Impl property;

    public Property1AltThunk(KProperty1Impl property) {
        this.property = property;
    }

    @Override
    public Object invoke() {
        return KProperty1Impl.Z(property);
    }
}
