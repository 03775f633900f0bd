/*
 * Stateless Function2 shared through one static instance; invoke casts both arguments to
 * DescriptorVisibility, so any other type throws ClassCastException, and returns whatever the
 * static KDeclarationContainerImpl method gives for them.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibility;

public class VisibilityComparator implements Function2 {
    public static final VisibilityComparator instance = new VisibilityComparator();

    @Override
    public Object invoke(Object left, Object right) {
        return KDeclarationContainerImpl.b((DescriptorVisibility) left, (DescriptorVisibility) right);
    }
}
