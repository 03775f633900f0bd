/*
 * Stateless Function1 shared through one static instance; invoke casts its argument to
 * FunctionDescriptor, so any other type throws ClassCastException, then delegates to
 * KDeclarationContainerImpl.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;

public class FunctionDescriptorMapper implements Function1 {
    public static final FunctionDescriptorMapper instance = new FunctionDescriptorMapper();

    @Override
    public Object invoke(Object function) {
        return KDeclarationContainerImpl.e((FunctionDescriptor) function);
    }
}
