/*
 * Holds a KClassImpl and, only when invoke runs, hands it to a static KClassImpl.Data method,
 * returning its result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class ClassOnlyThunk implements Function0 {
    public final KClassImpl kClass;

    public ClassOnlyThunk(KClassImpl kClass) {
        this.kClass = kClass;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.g(kClass);
    }
}
