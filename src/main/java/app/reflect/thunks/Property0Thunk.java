/*
 * Holds a KProperty0Impl and, only when invoke runs, passes it to a static KProperty0Impl method
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KProperty0Impl;

public class Property0Thunk implements Function0 {
    public final KProperty0Impl property;

    public Property0Thunk(KProperty0Impl property) {
        this.property = property;
    }

    @Override
    public Object invoke() {
        return KProperty0Impl.Y(property);
    }
}
