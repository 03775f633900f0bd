/*
 * A stateless shared function object. invoke casts its argument to ValueParameterDescriptor and
 * returns the result of DescriptorRendererImpl.B for it. Arguments of other types fail the cast.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;

public class ValueParameterRenderer implements Function1 {
   public static final ValueParameterRenderer INSTANCE = new ValueParameterRenderer();

   @Override
   public Object invoke(Object parameter) {
      return DescriptorRendererImpl.B((ValueParameterDescriptor)parameter);
   }
}
