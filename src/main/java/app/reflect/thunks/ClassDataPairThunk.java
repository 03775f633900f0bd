/*
 * Captures a KClassImpl and its KClassImpl.Data, then on invoke passes them, class first and data
 * second, to a static KClassImpl.Data method.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class ClassDataPairThunk implements Function0 {
    public final KClassImpl kClass;
    public final KClassImpl.Data data;

    public ClassDataPairThunk(KClassImpl kClass, KClassImpl.Data data) {
        this.kClass = kClass;
        this.data = data;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.f(kClass, data);
    }
}
