/*
 * Holds a KParameterImpl and, only when invoke runs, passes it to a static KParameterImpl method
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KParameterImpl;

public class ParameterThunk implements Function0 {
    public final KParameterImpl parameter;

    public ParameterThunk(KParameterImpl parameter) {
        this.parameter = parameter;
    }

    @Override
    public Object invoke() {
        return KParameterImpl.b(parameter);
    }
}
