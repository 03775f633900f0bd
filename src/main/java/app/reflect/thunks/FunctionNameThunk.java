/*
 * Captures a KFunctionImpl and a String, then, only when invoke runs, passes both, function first,
 * to a static KFunctionImpl method.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KFunctionImpl;

public class FunctionNameThunk implements Function0 {
    public final KFunctionImpl function;
    public final String name;

    public FunctionNameThunk(KFunctionImpl function, String name) {
        this.function = function;
        this.name = name;
    }

    @Override
    public Object invoke() {
        return KFunctionImpl.M(function, name);
    }
}
