/*
 * Holds a KCallableImpl and, only when invoke runs, passes it to a static KCallableImpl method and
 * returns that result unchanged.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KCallableImpl;

public class CallableFifthThunk implements Function0 {
    public final KCallableImpl callable;

    public CallableFifthThunk(KCallableImpl callable) {
        this.callable = callable;
    }

    @Override
    public Object invoke() {
        return KCallableImpl.t(callable);
    }
}
