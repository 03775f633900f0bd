/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.n for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderN implements Function1 {
   public static final RenderN INSTANCE = new RenderN();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.n((DescriptorRendererOptions)options);
   }
}
