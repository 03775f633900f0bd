/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRendererImpl.D for it. An argument of another type fails the
 * cast.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RendererOptionsLambdaD implements Function1 {
   public static final RendererOptionsLambdaD INSTANCE = new RendererOptionsLambdaD();

   @Override
   public Object invoke(Object options) {
      return DescriptorRendererImpl.D((DescriptorRendererOptions)options);
   }
}
