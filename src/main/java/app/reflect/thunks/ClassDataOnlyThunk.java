/*
 * Holds a KClassImpl and, only when invoke runs, passes it to a static method on KClassImpl.Data
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class ClassDataOnlyThunk implements Function0 {
    public final KClassImpl kClass;

    public ClassDataOnlyThunk(KClassImpl kClass) {
        this.kClass = kClass;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.s(kClass);
    }
}
