/*
 * Holds a KPropertyImpl and, only when invoke runs, passes it to a static KPropertyImpl method and
 * returns that result unchanged.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KPropertyImpl;

public class PropertyAltThunk implements Function0 {
    public final KPropertyImpl property;

    public PropertyAltThunk(KPropertyImpl property) {
        this.property = property;
    }

    @Override
    public Object invoke() {
        return KPropertyImpl.P(property);
    }
}
