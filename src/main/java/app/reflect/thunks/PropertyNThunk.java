/*
 * Holds a KPropertyNImpl and, only when invoke runs, passes it to a static KPropertyNImpl method
 * and returns that result unchanged.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KPropertyNImpl;

public class PropertyNThunk implements Function0 {
    public final KPropertyNImpl property;

    public PropertyNThunk(KPropertyNImpl property) {
        this.property = property;
    }

    @Override
    public Object invoke() {
        return KPropertyNImpl.Y(property);
    }
}
