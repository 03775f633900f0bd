/*
 * Holds a KDeclarationContainerImpl and, only when invoke runs, passes it to a static method on
 * KDeclarationContainerImpl.Data, returning that result unchanged.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;

public class DeclarationDataThunk implements Function0 {
    public final KDeclarationContainerImpl container;

    public DeclarationDataThunk(KDeclarationContainerImpl container) {
        this.container = container;
    }

    @Override
    public Object invoke() {
        return KDeclarationContainerImpl.Data.a(container);
    }
}
