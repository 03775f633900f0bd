/*
 * Stateless Function1 shared through one static instance; invoke casts its argument to
 * PropertyDescriptor, so any other type throws ClassCastException, then delegates to
 * KDeclarationContainerImpl.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;

public class PropertyDescriptorMapper implements Function1 {
    public static final PropertyDescriptorMapper instance = new PropertyDescriptorMapper();

    @Override
    public Object invoke(Object property) {
        return KDeclarationContainerImpl.d((PropertyDescriptor) property);
    }
}
