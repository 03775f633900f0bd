/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.q for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderQ implements Function1 {
   public static final RenderQ INSTANCE = new RenderQ();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.q((DescriptorRendererOptions)options);
   }
}
