/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.u for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderU implements Function1 {
   public static final RenderU INSTANCE = new RenderU();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.u((DescriptorRendererOptions)options);
   }
}
