/*
 * Stateless Function1 shared through one static instance; invoke casts its argument to Class,
 * throwing ClassCastException otherwise, and delegates to RuntimeTypeMapperKt.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.RuntimeTypeMapperKt;

public class JavaClassMapper implements Function1 {
    public static final JavaClassMapper instance = new JavaClassMapper();

    @Override
    public Object invoke(Object javaClass) {
        return RuntimeTypeMapperKt.c((Class) javaClass);
    }
}
