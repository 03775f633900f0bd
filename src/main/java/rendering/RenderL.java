/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.l for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderL implements Function1 {
   public static final RenderL INSTANCE = new RenderL();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.l((DescriptorRendererOptions)options);
   }
}
