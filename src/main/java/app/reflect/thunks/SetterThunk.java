/*
 * Holds a KPropertyImpl.Setter and, only when invoke runs, passes it to a static Setter method and
 * returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KPropertyImpl;

public class SetterThunk implements Function0 {
    public final KPropertyImpl.Setter setter;

    public SetterThunk(KPropertyImpl.Setter setter) {
        this.setter = setter;
    }

    @Override
    public Object invoke() {
        return KPropertyImpl.Setter.O(setter);
    }
}
