/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.r for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderR implements Function1 {
   public static final RenderR INSTANCE = new RenderR();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.r((DescriptorRendererOptions)options);
   }
}
