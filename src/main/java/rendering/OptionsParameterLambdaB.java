/*
 * A stateless shared function object. invoke casts its argument to ValueParameterDescriptor and
 * returns the result of DescriptorRendererOptionsImpl.b for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptionsImpl;

public class OptionsParameterLambdaB implements Function1 {
   public static final OptionsParameterLambdaB INSTANCE = new OptionsParameterLambdaB();

   @Override
   public Object invoke(Object parameter) {
      return DescriptorRendererOptionsImpl.b((ValueParameterDescriptor)parameter);
   }
}
