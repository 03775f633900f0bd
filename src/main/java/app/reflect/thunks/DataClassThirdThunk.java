/*
 * Captures a KClassImpl.Data and its KClassImpl, then on invoke passes them, data first and class
 * second, to a static KClassImpl.Data method.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class DataClassThirdThunk implements Function0 {
    public final KClassImpl.Data data;
    public final KClassImpl kClass;

    public DataClassThirdThunk(KClassImpl.Data data, KClassImpl kClass) {
        this.data = data;
        this.kClass = kClass;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.w(data, kClass);
    }
}
