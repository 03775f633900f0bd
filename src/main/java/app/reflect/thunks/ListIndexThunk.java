/*
 * Captures a List and an int index and, only when invoke runs, hands both to a static
 * KCallableImpl method; the index is not bounds-checked here.
 */
package app.reflect.thunks;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KCallableImpl;

public class ListIndexThunk implements Function0 {
    public final List values;
    public final int index;

    public ListIndexThunk(List values, int index) {
        this.values = values;
        this.index = index;
    }

    @Override
    public Object invoke() {
        return KCallableImpl.v(values, index);
    }
}
