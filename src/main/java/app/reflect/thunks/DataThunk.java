/*
 * Holds a KClassImpl.Data and, only when invoke runs, hands it to a static KClassImpl.Data method,
 * returning its result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class DataThunk implements Function0 {
    public final KClassImpl.Data data;

    public DataThunk(KClassImpl.Data data) {
        this.data = data;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.d(data);
    }
}
