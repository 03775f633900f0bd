/*
 * Holds a KFunctionImpl and, only when invoke runs, passes it to a static KFunctionImpl method and
 * returns that result unchanged.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KFunctionImpl;

public class FunctionThunk implements Function0 {
    public final KFunctionImpl function;

    public FunctionThunk(KFunctionImpl function) {
        this.function = function;
    }

    @Override
    public Object invoke() {
        return KFunctionImpl.N(function);
    }
}
