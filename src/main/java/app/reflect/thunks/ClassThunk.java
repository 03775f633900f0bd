/*
 * Holds a KClassImpl and, only when invoke runs, hands it to a static KClassImpl method, returning
 * its result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class ClassThunk implements Function0 {
    public final KClassImpl kClass;

    public ClassThunk(KClassImpl kClass) {
        this.kClass = kClass;
    }

    @Override
    public Object invoke() {
        return KClassImpl.E(kClass);
    }
}
