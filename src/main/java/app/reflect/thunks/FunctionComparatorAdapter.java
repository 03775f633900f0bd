/*
 * Adapts a Kotlin Function2 to java.util.Comparator: compare forwards the stored function and both
 * operands, in order, to a static KDeclarationContainerImpl method and returns its int.
 */
package app.reflect.thunks;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl;

public class FunctionComparatorAdapter implements Comparator {
    public final Function2 comparison;

    public FunctionComparatorAdapter(Function2 comparison) {
        this.comparison = comparison;
    }

    @Override
    public int compare(Object left, Object right) {
        return KDeclarationContainerImpl.c(comparison, left, right);
    }
}
