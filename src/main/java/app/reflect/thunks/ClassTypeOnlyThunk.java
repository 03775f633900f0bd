/*
 * Holds a KClassImpl and, only when invoke runs, passes it to a static method on KClassImpl.Data
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class ClassTypeOnlyThunk implements Function0 {
    public final KClassImpl kClass;

    public ClassTypeOnlyThunk(KClassImpl kClass) {
        this.kClass = kClass;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.t(kClass);
    }
}
