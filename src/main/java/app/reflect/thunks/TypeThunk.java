/*
 * Holds a KTypeImpl and, only when invoke runs, passes it to a static KTypeImpl method, returning
 * its result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KTypeImpl;

public class TypeThunk implements Function0 {
    public final KTypeImpl type;

    public TypeThunk(KTypeImpl type) {
        this.type = type;
    }

    @Override
    public Object invoke() {
        return KTypeImpl.g(type);
    }
}
