/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.o for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderO implements Function1 {
   public static final RenderO INSTANCE = new RenderO();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.o((DescriptorRendererOptions)options);
   }
}
