/*
 * Holds a KPropertyImpl.Getter and, only when invoke runs, passes it to a static Getter method and
 * returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KPropertyImpl;

public class GetterThunk implements Function0 {
    public final KPropertyImpl.Getter getter;

    public GetterThunk(KPropertyImpl.Getter getter) {
        this.getter = getter;
    }

    @Override
    public Object invoke() {
        return KPropertyImpl.Getter.O(getter);
    }
}
